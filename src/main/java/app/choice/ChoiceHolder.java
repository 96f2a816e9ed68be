package app.choice;

/** A list of choices in a player's settings popup (its playback speeds): the values, the selected row, its popup. */
public final class ChoiceHolder {
    /**
     * An index into values; nothing here keeps it within range.
     */
    public int selectedIndex;
    public float[] values;
    public ChoiceDialog dialog;
}
