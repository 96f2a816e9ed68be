/*
 * Stores coroutine context elements as a left-leaning chain, where left holds the older part and
 * element the newest entry. fold visits the chain oldest first, while get and containsAll walk it
 * newest first in a loop rather than by recursion. minusKey rebuilds only what changes. equals
 * compares size and membership, so element order does not matter.
 */
package coroutines

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

class CombinedContext(
    val left: CoroutineContext,
    val element: Element
) : CoroutineContext, Serializable {

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
        operation(left.fold(initial, operation), element)

    /**
     * For [A, B], a lookup by A's key misses on B, finds that left is not a CombinedContext, and
     * hands the lookup to A.
     */
    override fun <E : Element> get(key: Key<E>): E? {
        var cur = this
        while (true) {
            cur.element.get(key)?.let { return it }
            val next = cur.left
            when (next) {
                is CombinedContext -> cur = next
                else -> return next.get(key)
            }
        }
    }

    private fun contains(element: Element): Boolean = this[element.key] == element

    override fun minusKey(key: Key<*>): CoroutineContext {
        // If the newest element matches, the whole left side is the answer, so [A, B] minus B's
        // key returns A.
        element.get(key)?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            // Removing the last element on the left leaves a single element, so [A, B] minus A's
            // key returns B rather than a one-element chain.
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!contains(cur.element)) return false
            val next = cur.left
            // The chain ends in a plain element on the left, which is checked last.
            if (next is CombinedContext) cur = next else return contains(next as Element)
        }
    }

    // 两个元素起算，左侧每多一层 CombinedContext 再加一。
    private fun size(): Int {
        var size = 2
        var cur = this
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    /**
     * Equal sizes plus one-way containment are enough, because each key appears at most once in a
     * chain.
     */
    override fun equals(other: Any?): Boolean =
        this === other ||
            (other is CombinedContext && other.size() == size() && other.containsAll(this))

    override fun hashCode(): Int =
        left.hashCode() + element.hashCode()

    override fun toString(): String =
        "[" + fold("") { acc, element ->
            if (acc.isEmpty()) element.toString() else "$acc, $element"
        } + "]"
}
