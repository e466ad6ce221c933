package alrirex.thaumicattempts.client;

/**
 * Registered on the event bus as a class by ClientProxy. It has no static event handlers: nothing
 * in this program turns client input into Riftonomicon navigation, so it listens to nothing.
 */
public final class RiftonomiconNavigationClient {
    private RiftonomiconNavigationClient() {
    }
}
