/*
 * Stand-in for the gomobile runtime class of the proxy core library (libv2ray), which no registry
 * serves: the one member the app calls. The stand-in core is plain Java and needs no context.
 */
package go;

public final class Seq {
    private Seq() {
    }

    public static void setContext(Object context) {
        // Nothing to set up: there is no Go runtime behind the stand-in.
    }
}
