/*
 * Maps each proxy core status update onto ConnectionManager's state flow as a RuntimeHealth value.
 */
package app.bootstrap2;

import app.observer.StateObserver;

import kotlin.NoWhenBranchMatchedException;

import proxy.connect.ProxyCoreStatus;

public final class StateChangeListener implements StateObserver {
    public final ConnectionManager owner;

    public StateChangeListener(ConnectionManager owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        ProxyCoreStatus status = (ProxyCoreStatus) obj;
        // Branches on the position of the status state within its enum. Position 0 reports a
        // stopped process, 2 reports ready with the port, and 4 reports unavailable with the
        // core's error code. Positions 1 and 3 leave the flow unchanged, and any other position
        // throws.
        int ordinal = status.state.ordinal();
        ConnectionState unavailable = ConnectionState.UNAVAILABLE;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        if (ordinal != 4) {
                            throw new NoWhenBranchMatchedException();
                        }
                        // Mask 2 sets the port to 0 and keeps the core's error code.
                        this.owner.stateFlow.setValue(new RuntimeHealth(unavailable, 0, status.errorCode, 2));
                        return;
                    }
                    return;
                }
                ConnectionManager manager = this.owner;
                // Mask 4 keeps the reported port and sets the error code to null.
                manager.stateFlow.setValue(new RuntimeHealth(ConnectionState.READY, status.httpPort, null, 4));
                return;
            }
            return;
        }
        ConnectionManager manager = this.owner;
        // A stop that arrives after close, or while no session is active, publishes nothing.
        if (manager.closed || manager.activeSession.get() == null) {
            return;
        }
        this.owner.stateFlow.setValue(new RuntimeHealth(unavailable, 0, "PROCESS_STOPPED", 2));
    }
}
