/*
 * Lets a frame name the frame that called it, so that a chain of callers can be walked.
 */
package app.coroutine;

public interface ContinuationFrame {
    ContinuationFrame getCallerFrame();
}
