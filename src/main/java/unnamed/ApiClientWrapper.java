package unnamed;

// Holds an API client.
public final class ApiClientWrapper {
    //The connection to the underlying Api Client
    private final ApiClient client;

    public ApiClientWrapper(ApiClient apiClient) {
        // A null client fails here at construction rather than on later use.
        Preconditions.checkNotNull(apiClient);
        this.client = apiClient;
    }

    public static class Marker {
    }

    public static class Tag {
    }

    public static class Flag {
    }
}
