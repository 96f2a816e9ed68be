package heap;

/**
 * A node of the 1-based timeout heap in app.json.JsonReader (okio's AsyncTimeout as its
 * PriorityQueue holds it; okio 3.6 has no such fields): the time it is due and its slot, -1 when
 * it is not in the heap.
 */
public class HeapNode {
    public long time;
    /**
     * A value of -1 means the node is outside the heap. Slots inside the heap start at 1.
     */
    public int index = -1;
}
