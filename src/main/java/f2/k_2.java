package f2;

/**
 * A third name of MainActivity's companion, which implements it: the type that some `MainActivity.DS_INVITE_PATTERN`
 * reads are written with (where f2.k_2 holds a pattern, it stands for kotlin.text.Regex and points there).
 */
public interface k_2 {
}
