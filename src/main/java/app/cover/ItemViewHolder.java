/*
 * Row holder for a video card; it keeps the adapter and the CoverBinding whose root LinearLayout
 * becomes the item view that onBindViewHolder fills.
 */
package app.cover;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import shared.CoverBinding;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
   public final CoverListAdapter adapter;
   public final CoverBinding binding;

   public ItemViewHolder(CoverListAdapter adapter, CoverBinding binding) {
      super((LinearLayout)binding.root);
      this.adapter = adapter;
      this.binding = binding;
   }
}
