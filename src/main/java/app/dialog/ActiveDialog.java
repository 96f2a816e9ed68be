package app.dialog;

/** A dialog that is open and can be dismissed (the supertype that InfoDialog's readers use). */
public interface ActiveDialog {
    /**
     * Implementations decide what a second call does.
     */
    void dismiss();
}
