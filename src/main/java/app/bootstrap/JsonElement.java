package app.bootstrap;

/**
 * A node of the JSON tree that JsonTokens parses and writes: JsonObject, ArrayValue, JsonString,
 * NumberValue, BooleanValue or JsonNull.
 */
public interface JsonElement {
}
