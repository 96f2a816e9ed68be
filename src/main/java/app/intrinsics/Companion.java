package app.intrinsics;

/** Another name of MainActivity's companion, which implements it (the type of `MainActivity.DS_INVITE_PATTERN` reads). */
public interface Companion {
}
