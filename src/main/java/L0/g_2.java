package L0;

/**
 * RecyclerView's ViewBoundsCheck.BoundFlags (package-private there): a holds the wanted relations, b
 * and c the parent's start and end, d and e the child's. Each 4-bit group of a compares one child edge
 * with one parent edge (1 greater, 2 equal, 4 less).
 */
public final class g_2 {
    public int a;
    public int b;
    public int c;
    public int d;
    public int e;

    private static int compare(int x, int y) {
        if (x > y) {
            return 1;
        }
        return x == y ? 2 : 4;
    }

    public boolean a() {
        if ((this.a & 7) != 0 && (this.a & compare(this.d, this.b)) == 0) {
            return false;
        }
        if ((this.a & (7 << 4)) != 0 && (this.a & (compare(this.d, this.c) << 4)) == 0) {
            return false;
        }
        if ((this.a & (7 << 8)) != 0 && (this.a & (compare(this.e, this.b) << 8)) == 0) {
            return false;
        }
        return (this.a & (7 << 12)) == 0 || (this.a & (compare(this.e, this.c) << 12)) != 0;
    }
}
