/*
 * Shared lifecycle: EVPT forwards each MIDlet callback here as an event code (0 create, 2 start,
 * 5 pause, 1 destroy), and the Bootstrap registered as the handler acts on it.
 */
package unnamed;

public final class Lifecycle {
    public static final Lifecycle INSTANCE = new Lifecycle();

    Bootstrap handler;

    public final void dispatch(int code) {
        if (handler != null) {
            handler.onEvent(code);
        }
    }
}
