/*
 * Two filter choices with no fields or methods, ALL first.
 */
package app.purchase;

public enum FilterMode { ALL, FREE }
