package helpers;

/**
 * Superclass of app.collect.MapUtils. R8 merged the Kotlin maps facade parts (MapsKt__MapsJVMKt,
 * not public in the stdlib) into this name; the copy uses none of their members.
 */
public abstract class MapsJvmPart {
}
