/*
 * Lists the phases a device activation passes through, from idle to unavailable.
 */
package app.bootstrap2;

public enum ActivationPhase {
    IDLE,
    REQUESTING,
    WAITING,
    ACTIVATED,
    REVIEW,
    UNAVAILABLE
}
