package coroutines;

/** A result of the app's own work (the update check's results are its kind). */
public interface Result {
}
