package tasks;

import org.vellevia.ds.proxy.ProxyCoreService;

/** The service's forced stop on destroy (kind 9): stops the core whatever the generation. */
public final class StopCoreTask implements Runnable {
    public final ProxyCoreService service;

    public StopCoreTask(int kind, ProxyCoreService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Passes null instead of a generation; per the class comment, this stop does not care
        // which start is current.
        service.stopCore(null);
    }
}
