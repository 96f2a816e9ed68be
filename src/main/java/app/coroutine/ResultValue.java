package app.coroutine;

/** A result that carries a value (an available update carries its release). */
public interface ResultValue extends coroutines.Result {
}
