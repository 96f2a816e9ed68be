package recycler;

/**
 * RecyclerView's ViewBoundsCheck.BoundFlags (package-private there): boundFlags holds the wanted
 * relations, rvStart and rvEnd the parent's start and end, childStart and childEnd the child's. Each
 * 4-bit group of boundFlags compares one child edge with one parent edge (1 greater, 2 equal, 4 less).
 */
public final class BoundFlags {
    public int boundFlags;
    public int rvStart;
    public int rvEnd;
    public int childStart;
    public int childEnd;

    /**
     * Gives the flag bit for x against y: 1 when greater, 2 when equal, 4 when less, matching one
     * bit of a 4-bit group.
     */
    private static int compare(int x, int y) {
        if (x > y) {
            return 1;
        }
        return x == y ? 2 : 4;
    }

    /**
     * A group with no bits set is skipped. A set group passes only if its bit for the actual
     * relation is set. Flags 0x2 with childStart equal to rvStart passes group 0.
     */
    public boolean boundsMatch() {
        if ((this.boundFlags & 7) != 0 && (this.boundFlags & compare(this.childStart, this.rvStart)) == 0) {
            return false;
        }
        if ((this.boundFlags & (7 << 4)) != 0 && (this.boundFlags & (compare(this.childStart, this.rvEnd) << 4)) == 0) {
            return false;
        }
        if ((this.boundFlags & (7 << 8)) != 0 && (this.boundFlags & (compare(this.childEnd, this.rvStart) << 8)) == 0) {
            return false;
        }
        return (this.boundFlags & (7 << 12)) == 0 || (this.boundFlags & (compare(this.childEnd, this.rvEnd) << 12)) != 0;
    }
}
