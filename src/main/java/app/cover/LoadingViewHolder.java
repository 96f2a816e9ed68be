/*
 * Holder for the list's status footer; it keeps the adapter for the retry listener and the binding
 * whose spinner and message view the adapter updates.
 */
package app.cover;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.json.ActivityState;

public final class LoadingViewHolder extends RecyclerView.ViewHolder {
   public final CoverListAdapter adapter;
   public final ActivityState binding;

   public LoadingViewHolder(CoverListAdapter adapter, ActivityState binding) {
      super((LinearLayout)binding.root);
      this.adapter = adapter;
      this.binding = binding;
   }
}
