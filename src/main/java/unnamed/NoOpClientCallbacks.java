package unnamed;

// Represents a callback that does nothing.
public final class NoOpClientCallbacks implements ClientCallbacks {
}
