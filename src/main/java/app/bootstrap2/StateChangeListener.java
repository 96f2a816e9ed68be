package app.bootstrap2;

import app.observer.StateObserver;

import kotlin.NoWhenBranchMatchedException;

import proxy.connect.ProxyCoreStatus;

/**
 * Maps proxy core status changes onto the manager's health flow by state ordinal.
 */
public final class StateChangeListener implements StateObserver {
    public final ConnectionManager owner;

    public StateChangeListener(ConnectionManager connectionManager) {
        this.owner = connectionManager;
    }

    @Override
    public final void accept(Object obj) {
        ProxyCoreStatus proxyCoreStatus = (ProxyCoreStatus) obj;
        int iOrdinal = proxyCoreStatus.state.ordinal();
        ConnectionState connectionState = ConnectionState.UNAVAILABLE;
        // Ordinals 1 and 3 are ignored; any ordinal above 4 throws.
        if (iOrdinal != 0) {
            if (iOrdinal != 1) {
                if (iOrdinal != 2) {
                    if (iOrdinal != 3) {
                        if (iOrdinal != 4) {
                            throw new NoWhenBranchMatchedException();
                        }
                        this.owner.stateFlow.setValue(new RuntimeHealth(connectionState, 0, proxyCoreStatus.errorCode, 2));
                        return;
                    }
                    return;
                }
                ConnectionManager connectionManager = this.owner;
                connectionManager.stateFlow.setValue(new RuntimeHealth(ConnectionState.READY, proxyCoreStatus.httpPort, null, 4));
                return;
            }
            return;
        }
        ConnectionManager connectionManager2 = this.owner;
        // A stop is reported only while a session is active and the manager is not closed, so a
        // deliberate shutdown is not flagged.
        if (connectionManager2.closed || connectionManager2.activeSession.get() == null) {
            return;
        }
        this.owner.stateFlow.setValue(new RuntimeHealth(connectionState, 0, "PROCESS_STOPPED", 2));
    }
}
