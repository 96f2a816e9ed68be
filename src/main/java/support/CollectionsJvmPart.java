package support;

/**
 * Superclass of app.collect.CollectionHelpers. R8 merged the Kotlin collections facade parts
 * (CollectionsKt__CollectionsJVMKt, not public in the stdlib) into this name; the copy uses none
 * of their members.
 */
public abstract class CollectionsJvmPart {
}
