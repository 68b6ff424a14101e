package unnamed;

// The connection to an API.
public abstract class ApiClient {
}
