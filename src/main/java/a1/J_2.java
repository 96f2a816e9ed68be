package a1;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A LayoutManager's bounds callback for RecyclerView's ViewBoundsCheck (package-private there): kind
 * a 0 measures horizontally, 1 vertically; d() and c() are the parent's start and end inside its
 * padding, b(view) and a(view) a child's start and end with its margins.
 */
public final class J_2 {
    public final int a;
    public final RecyclerView.LayoutManager b;

    public J_2(int a, RecyclerView.LayoutManager b) {
        this.a = a;
        this.b = b;
    }

    public int d() {
        return this.a == 0 ? this.b.getPaddingLeft() : this.b.getPaddingTop();
    }

    public int c() {
        return this.a == 0 ? this.b.getWidth() - this.b.getPaddingRight() : this.b.getHeight() - this.b.getPaddingBottom();
    }

    public int b(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return this.a == 0 ? this.b.getDecoratedLeft(view) - params.leftMargin : this.b.getDecoratedTop(view) - params.topMargin;
    }

    public int a(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return this.a == 0 ? this.b.getDecoratedRight(view) + params.rightMargin : this.b.getDecoratedBottom(view) + params.bottomMargin;
    }
}
