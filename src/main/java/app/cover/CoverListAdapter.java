/*
 * RecyclerView adapter that shows a list of videos followed by an optional status footer. items
 * holds the videos, with duplicate ids removed by replaceItems and appendItems. state and message
 * decide whether a footer row sits at position items.size() and what it says. Item rows bind the
 * title, duration, view count and cover image and wire their click handlers. The footer shows a
 * spinner while loading and becomes a tappable retry control only in RETRY. setState sends the
 * matching insert, remove or change notification, so only the footer row is redrawn.
 */
package app.cover;

import app.bootstrap.Video;
import app.json.ActivityState;
import app.purchase.ActionClickListener;
import app.purchase.ActivityCallback;
import app.purchase.SelectionClickListener;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import listeners.FooterRetryListener;

import org.vellevia.ds.MainActivity;
import org.vellevia.ds.R;

import shared.CoverBinding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class CoverListAdapter extends RecyclerView.Adapter {
   public final CoverBinding imageLoader;
   /**
    * At run time this must be an ActivityCallback, because onBindViewHolder casts it to reach the
    * activity that receives the play and buy taps.
    */
   public final Function1 onRetry;
   public final Function0 onLoadMore;
   public final ArrayList items;
   /**
    * HIDDEN means there is no footer row; every other state adds exactly one row after the last
    * item.
    */
   public LoadState state;
   /**
    * Footer text; when it is blank, the footer falls back to a built-in text chosen by state.
    */
   public String message;
   private static final int TYPE_ITEM = 1;
   private static final int TYPE_FOOTER = 2;

   public CoverListAdapter(CoverBinding imageLoader, Function1 onRetry, Function0 onLoadMore) {
      this.imageLoader = imageLoader;
      this.onRetry = onRetry;
      this.onLoadMore = onLoadMore;
      this.items = new ArrayList();
      this.state = LoadState.HIDDEN;
      this.message = "";
   }

   @Override
   public final int getItemCount() {
      // E.g. 10 videos with state LOADING gives 11 rows, and with HIDDEN gives 10.
      return this.items.size() + (this.state != LoadState.HIDDEN ? 1 : 0);
   }

   @Override
   public final int getItemViewType(int position) {
      int viewType;
      // Any position past the videos is treated as the footer; given getItemCount, that only
      // happens for position items.size() while the footer is visible.
      if (position < this.items.size()) {
         viewType = TYPE_ITEM;
      } else {
         viewType = TYPE_FOOTER;
      }

      return viewType;
   }

   /**
    * True for the single extra row only, and never while state is HIDDEN.
    */
   public final boolean isFooterPosition(int position) {
      return this.state != LoadState.HIDDEN && position == this.items.size();
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (holder instanceof ItemViewHolder) {
         ItemViewHolder itemHolder = (ItemViewHolder)holder;
         Object item = this.items.get(position);
         Intrinsics.checkNotNullExpressionValue(item, "get(...)");
         Video video = (Video)item;
         CoverBinding binding = itemHolder.binding;
         TextView titleView = (TextView)binding.title;
         String title = video.title;
         titleView.setText(title);
         // Only one leading "00:" is removed, so "00:12:34" shows as "12:34" while "01:02:03"
         // stays unchanged.
         String duration = StringsKt.removePrefix(video.duration, "00:");
         TextView durationView = (TextView)binding.duration;
         durationView.setText(duration);
         String hits = video.hits + " 人观看";
         TextView hitsView = (TextView)binding.hits;
         hitsView.setText(hits);
         CoverListAdapter adapter = itemHolder.adapter;
         adapter.imageLoader.load(video.cover, (ImageView)binding.cover);
         // The accessibility text is built from the texts already set on the views, so it includes
         // the shortened duration and the viewer suffix.
         String description = title + "，" + durationView.getText() + "，" + hitsView.getText();
         LinearLayout root = (LinearLayout)binding.root;
         root.setContentDescription(description);
         root.setOnClickListener(new ActionClickListener(adapter, 4, video));
         // The card's play and buy words (SelectionClickListener 0 and 1) go to the activity its tap goes to.
         MainActivity owner = ((ActivityCallback)adapter.onRetry).activity;
         root.findViewById(R.id.videoPlay).setOnClickListener(new SelectionClickListener(owner, video, 0));
         root.findViewById(R.id.videoBuy).setOnClickListener(new SelectionClickListener(owner, video, 1));
      } else if (holder instanceof LoadingViewHolder) {
         LoadingViewHolder footer = (LoadingViewHolder)holder;
         LoadState mode = this.state;
         String text = this.message;
         ActivityState binding = footer.binding;
         ((ProgressBar)binding.progress).setVisibility(mode == LoadState.LOADING ? View.VISIBLE : View.GONE);
         LinearLayout root = (LinearLayout)binding.root;
         if (StringsKt.isBlank(text)) {
            // The switch relies on LoadState's declaration order (HIDDEN 0, LOADING 1, RETRY 2,
            // EMPTY 3, END 4), so reordering the enum changes which default text each state gets.
            switch (mode.ordinal()) {
               case 0:
                  text = "";
                  break;
               case 1:
                  text = "正在加载…";
                  break;
               case 2:
                  text = "加载失败，点此重试";
                  break;
               case 3:
                  text = "暂时没有内容";
                  break;
               case 4:
                  text = "— 到底了 —";
                  break;
               default:
                  throw new NoWhenBranchMatchedException();
            }
         }

         ((TextView)binding.messageView).setText(text);
         boolean retry = true;
         // Only RETRY makes the footer clickable, focusable and enabled, with its own background
         // and listener. Other states clear the listener, so a recycled footer holder does not
         // keep an old retry action.
         root.setClickable(mode == LoadState.RETRY);
         root.setFocusable(mode == LoadState.RETRY);
         if (mode != LoadState.RETRY) {
            retry = false;
         }

         root.setEnabled(retry);
         int background;
         if (mode == LoadState.RETRY) {
            background = R.drawable.footer_retry_background;
         } else {
            background = android.R.color.transparent;
         }

         root.setBackgroundResource(background);
         if (mode == LoadState.RETRY) {
            root.setOnClickListener(new FooterRetryListener(8, footer.adapter));
         } else {
            root.setOnClickListener((View.OnClickListener)null);
         }
      }

   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      // Any view type other than TYPE_ITEM is inflated as the footer.
      if (viewType == TYPE_ITEM) {
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
         // missingId moves ahead before each lookup, so the exception names the first child id
         // that could not be found in the inflated layout.
         int missingId = R.id.videoCover;
         ImageView cover = (ImageView)ViewBindings.findChildViewById(view, R.id.videoCover);
         if (cover != null) {
            missingId = R.id.videoDuration;
            TextView duration = (TextView)ViewBindings.findChildViewById(view, R.id.videoDuration);
            if (duration != null) {
               missingId = R.id.videoHits;
               TextView hits = (TextView)ViewBindings.findChildViewById(view, R.id.videoHits);
               if (hits != null) {
                  missingId = R.id.videoTitle;
                  TextView title = (TextView)ViewBindings.findChildViewById(view, R.id.videoTitle);
                  if (title != null) {
                     LinearLayout root = (LinearLayout)view;
                     // The CoverBinding is filled field by field here, and onBindViewHolder reads
                     // the same fields back by casting them to their view types.
                     CoverBinding binding = new CoverBinding(0);
                     binding.root = root;
                     binding.cover = cover;
                     binding.duration = duration;
                     binding.hits = hits;
                     binding.title = title;
                     return new ItemViewHolder(this, binding);
                  }
               }
            }
         }

         String error = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
         throw new NullPointerException(error);
      } else {
         // The footer layout must contain both the progress bar and the message view, or creation
         // fails with the missing id named.
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer, parent, false);
         int missingId = R.id.footerProgress;
         ProgressBar progress = (ProgressBar)ViewBindings.findChildViewById(view, R.id.footerProgress);
         if (progress != null) {
            missingId = R.id.footerMessage;
            TextView messageView = (TextView)ViewBindings.findChildViewById(view, R.id.footerMessage);
            if (messageView != null) {
               LinearLayout root = (LinearLayout)view;
               ActivityState binding = new ActivityState(root, progress, messageView, 6);
               return new LoadingViewHolder(this, binding);
            }
         }

         String error = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
         throw new NullPointerException(error);
      }
   }

   /**
    * Keeps the first video for each id in list order, replaces all items and returns the new
    * count. E.g. ids [a, b, a] leave [a, b] and return 2; an empty list clears everything.
    */
   public final int replaceItems(List newItems) {
      Intrinsics.checkNotNullParameter(newItems, "newItems");
      HashSet seen = new HashSet(newItems.size());
      ArrayList unique = new ArrayList();
      Iterator iterator = newItems.iterator();

      while(iterator.hasNext()) {
         Object element = iterator.next();
         Video video = (Video)element;
         if (seen.add(video.id)) {
            unique.add(element);
         }
      }

      this.items.clear();
      this.items.addAll(unique);
      // A full refresh also rebinds the footer, whose position moves with the new item count.
      this.notifyDataSetChanged();
      return this.items.size();
   }

   /**
    * Skips incoming videos whose id is already shown or appeared earlier in the same batch,
    * appends the rest and returns how many were added. E.g. existing [a, b] plus [b, c, c] adds
    * only c and returns 1.
    */
   public final int appendItems(List newItems) {
      Intrinsics.checkNotNullParameter(newItems, "newItems");
      // The capacity is only a sizing hint for the combined existing and incoming ids.
      HashSet seen = new HashSet(this.items.size() + newItems.size());

      for(Iterator existing = this.items.iterator(); existing.hasNext(); ) {
         seen.add(((Video)existing.next()).id);
      }

      ArrayList fresh = new ArrayList();
      Iterator iterator = newItems.iterator();

      while(iterator.hasNext()) {
         Object element = iterator.next();
         Video video = (Video)element;
         if (seen.add(video.id)) {
            fresh.add(element);
         }
      }

      // When nothing new arrives, no notification is sent and 0 is returned.
      if (!fresh.isEmpty()) {
         int start = this.items.size();
         this.items.addAll(fresh);
         // The new rows start where the footer was, so the footer shifts down after them.
         this.notifyItemRangeInserted(start, fresh.size());
         return fresh.size();
      } else {
         return 0;
      }
   }

   /**
    * Does nothing when both the state and the text are unchanged. Otherwise it notifies only about
    * the footer row, whose position is items.size(), a position this call does not change.
    */
   public final void setState(LoadState mode, String text) {
      Intrinsics.checkNotNullParameter(text, "text");
      if (this.state != mode || !Intrinsics.areEqual(this.message, text)) {
         LoadState old = this.state;
         boolean wasVisible = old != LoadState.HIDDEN;
         int oldSize = this.items.size();
         this.state = mode;
         this.message = text;
         boolean isVisible = mode != LoadState.HIDDEN;
         // Visible to visible rebinds the row; visible to HIDDEN removes it; HIDDEN to visible
         // inserts it. A text change while HIDDEN stays silent, because no row exists.
         if (wasVisible && isVisible) {
            this.notifyItemChanged(oldSize);
         } else if (wasVisible) {
            this.notifyItemRemoved(oldSize);
         } else if (isVisible) {
            this.notifyItemRangeInserted(this.items.size(), 1);
         }

      }
   }
}
