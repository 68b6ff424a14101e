package unnamed;

// Describes an API; O is the type of the options a client of it is built with.
public final class Api<O extends Api.ApiOptions> {

    // The options of an API client.
    public interface ApiOptions {
    }
}
