/*
 * Names the connection states that the runtime reports through RuntimeHealth.
 */
package app.bootstrap2;

public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    READY,
    UNAVAILABLE,
    CLOSED
}
