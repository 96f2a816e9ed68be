package helpers;

/**
 * Superclass of app.collect.MapUtils: the Kotlin maps facade part (MapsKt__MapsJVMKt, not public in
 * the stdlib); the copy uses none of its members.
 */
public abstract class MapsJvmPart {
}
