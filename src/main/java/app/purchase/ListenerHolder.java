package app.purchase;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerHolder {
    public f2.g_2 callback;
    public int classId;
    public Object owner;
    public boolean isMainThread;
    public final CopyOnWriteArrayList listeners;

    /**
     * Host-bound holders are created with isMainThread true.
     */
    public ListenerHolder(g.i host, int classId) {
        this(true);
        this.classId = classId;
        this.owner = host;
    }

    public ListenerHolder(boolean isMainThread) {
        this.isMainThread = isMainThread;
        this.listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * The manager-bound form fixes classId to 2 and isMainThread to false.
     */
    public ListenerHolder(W.H_2 manager) {
        this(false);
        this.classId = 2;
        this.owner = manager;
    }
}
