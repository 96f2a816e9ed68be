/*
 * Immutable snapshot of the core's state, HTTP port and optional error code, with value equality
 * over all three fields.
 */
package proxy.connect;

import kotlin.jvm.internal.Intrinsics;

public final class ProxyCoreStatus {
   public final ProxyState state;
   public final int httpPort;
   public final String errorCode;

   // Bit 2 of the mask resets httpPort to 0, bit 4 resets errorCode to null.
   public ProxyCoreStatus(ProxyState state, int httpPort, String errorCode, int defaultsMask) {
      // Example: mask 6 sets both bits, so new ProxyCoreStatus(STARTING, 8080, "x", 6) holds port
      // 0 and a null error code.
      httpPort = (defaultsMask & 2) != 0 ? 0 : httpPort;
      errorCode = (defaultsMask & 4) != 0 ? null : errorCode;
      this.state = state;
      this.httpPort = httpPort;
      this.errorCode = errorCode;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof ProxyCoreStatus)) {
         return false;
      } else {
         ProxyCoreStatus other = (ProxyCoreStatus) o;
         if (this.state != other.state) {
            return false;
         } else if (this.httpPort != other.httpPort) {
            return false;
         } else {
            // Null-tolerant comparison, so two statuses whose error codes are both null are equal.
            return Intrinsics.areEqual(this.errorCode, other.errorCode);
         }
      }
   }

   @Override
   public int hashCode() {
      int hash = this.state.hashCode();
      // Folds the fields as ((stateHash*31)+port)*31+errorHash; a null error code adds 0.
      hash = (hash * 31 + this.httpPort) * 31;
      String errorCode = this.errorCode;
      int errorHash;
      if (errorCode == null) {
         errorHash = 0;
      } else {
         errorHash = errorCode.hashCode();
      }

      return hash + errorHash;
   }

   @Override
   public String toString() {
      return "ProxyCoreStatus(state=" + this.state + ", httpPort=" + this.httpPort + ", errorCode=" + this.errorCode + ")";
   }
}
