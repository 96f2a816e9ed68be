/*
 * Checks the strict JSON parser's node tree and its refusals, and the timeout heap's sift-up and
 * removal on a slot array whose root is slot 1.
 */
package app.json

import app.bootstrap.ArrayValue
import app.bootstrap.BooleanValue
import app.bootstrap.JsonNull
import app.bootstrap.JsonObject
import app.bootstrap.JsonString
import app.bootstrap.JsonTokens
import app.bootstrap.NumberValue
import heap.HeapNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class JsonReaderTest {
    @Test
    fun parsesStrictJsonIntoTheNodeTree() {
        // Numbers keep their source text, the u0041 escape becomes A, and key order follows the
        // input.
        val tree = JsonTokens.parse(" {\"a\": [1, -0.5e+2, true, false, null],\n\"b\": \"x\\u0041\\n\", \"c\": {}} ")
        val expected = JsonObject(linkedMapOf<Any, Any>(
            "a" to ArrayValue(listOf(NumberValue("1"), NumberValue("-0.5e+2"), BooleanValue(true), BooleanValue(false), JsonNull.INSTANCE)),
            "b" to JsonString("xA\n"),
            "c" to JsonObject(LinkedHashMap<Any, Any>())))
        assertEquals(expected, tree)
        assertEquals(listOf("a", "b", "c"), (tree as JsonObject).values.keys.toList())
        // Twenty-five levels of nesting parse; twenty-six are refused below.
        JsonTokens.parse("[".repeat(25) + "]".repeat(25))
    }

    @Test
    fun refusesBadJson() {
        mapOf(
            "{\"a\":1,\"a\":2}" to "duplicate JSON object key",
            "{} x" to "trailing data after JSON value",
            "[01]" to "leading zero in JSON number",
            "[".repeat(26) + "]".repeat(26) to "JSON nesting is too deep",
            "\"a\tb\"" to "control character in JSON string",
        ).forEach { (text, message) ->
            assertEquals(message, assertThrows(IllegalArgumentException::class.java) { JsonTokens.parse(text) }.message)
        }
    }

    @Test
    fun timeoutHeapKeepsTheEarliestAtTheRoot() {
        val heap = JsonReader(0, arrayOfNulls<HeapNode>(8))
        val nodes = listOf(30L, 10L, 20L).map { HeapNode().apply { time = it } }
        // position counts nodes and is raised before each insert, so nodes go into slots 1, 2 and
        // 3: 30 at 1, then 10 at 2 sifts above it, then 20 at 3 stays under 10.
        nodes.forEach { heap.position++; heap.siftUp(heap.position, it) }
        val slots = heap.data as Array<HeapNode?>
        assertSame(nodes[1], slots[1])
        // Removing the root 10 leaves 20 at slot 1 and 30 at slot 2, and marks the removed node's
        // index -1.
        heap.removeNode(nodes[1])
        assertSame(nodes[2], slots[1])
        assertEquals(-1, nodes[1].index)
        assertEquals(listOf(1, 2), listOf(slots[1]!!.index, slots[2]!!.index))
    }
}
