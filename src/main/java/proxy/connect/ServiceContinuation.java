/*
 * Suspended state of ProxyConnection.stopCore: the resume label, the held mutex and the ProxyCore
 * are saved across suspensions. On resumption it records the result, sets the label's sign bit and
 * re-enters stopCore with itself.
 */
package proxy.connect;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServiceContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public ProxyConnection service;
   public kotlinx.coroutines.sync.Mutex lock;
   public ProxyCore proxy;
   public final ProxyConnection owner;
   public long sequence;

   public ServiceContinuation(ProxyConnection owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.owner.stopCore(0L, this);
   }
}
