package a1;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list's scroll bars, as ScrollListener's other kind sizes them: the list (s), its width and height (q, r), the
 * least size that shows a bar (a), the thumbs' lengths and centres (k, l vertical; n, o horizontal), whether each bar
 * shows (t, u) and the state (v: 0 hidden, 1 visible).
 */
public final class l_2 {
    public RecyclerView s;
    public int q;
    public int r;
    public int a;
    public int k;
    public int l;
    public int n;
    public int o;
    public boolean t;
    public boolean u;
    public int v;

    /** Sets the state and redraws the list. */
    public void f(int state) {
        v = state;
        s.invalidate();
    }
}
