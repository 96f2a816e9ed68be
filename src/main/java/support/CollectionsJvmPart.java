package support;

/**
 * Superclass of app.collect.CollectionHelpers: the Kotlin collections facade part
 * (CollectionsKt__CollectionsJVMKt, not public in the stdlib); the copy uses none of its members.
 */
public abstract class CollectionsJvmPart {
}
