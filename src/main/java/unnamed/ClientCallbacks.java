package unnamed;

// Callbacks of an API client.
public interface ClientCallbacks {
}
