/*
 * Lifecycle states of the proxy core, carried by ProxyCoreStatus.
 */
package proxy.connect;

public enum ProxyState {
   STOPPED,
   STARTING,
   RUNNING,
   STOPPING,
   ERROR;

}
