/*
 * Serves one object to many unrelated callers: popup menus, window insets, an accessibility
 * action, media codec input, HLS track preparation, WebView support-library boundaries, an OkHttp
 * connection pool and DRM callbacks. Each method reimplements or forwards the library's own
 * behaviour onto delegate. Where that behaviour lives in non-public state, field, setField, call
 * and create reach it, and all four rely on find. Find locates a declared member by name on the
 * class chain and makes it accessible. Several methods have empty bodies or return constants and
 * never touch delegate.
 */
package app.media;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;

import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RealConnectionPool;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.common.util.concurrent.SettableFuture;

import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.C;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import kotlin.jvm.internal.Intrinsics;

import androidx.media3.decoder.CryptoConfig;
import androidx.media3.decoder.CryptoInfo;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import androidx.appcompat.view.menu.BaseMenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.MenuItemHoverListener;

import java.util.LinkedHashMap;

import org.chromium.support_lib_boundary.ProxyControllerBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import androidx.media3.exoplayer.source.SequenceableLoader;
import androidx.media3.exoplayer.source.TrackGroupArray;

import okhttp3.internal.concurrent.TaskQueue;
import okhttp3.internal.concurrent.TaskRunner;

import androidx.media3.common.util.Log;

import androidx.core.util.Pools;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

import okhttp3.internal.Util;

import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * One adapter for many callback interfaces. kind decides which one an instance serves, and each
 * method casts delegate to the type it expects. Calling a method that does not match the kind
 * throws ClassCastException. Where the library keeps a member private or package-private, the
 * kinds reach it through its public equivalent or, by its real name, through field() and call().
 */
public final class ListenerHolder implements MediaCodecBufferEnqueuer, MenuItemHoverListener, MenuPresenter.Callback, MenuBuilder.Callback, OnApplyWindowInsetsListener, AccessibilityViewCommand, SequenceableLoader.Callback<SequenceableLoader>, WebViewProviderFactory {
   /**
    * Only the one-argument constructor and onApplyWindowInsets branch on kind; every other method
    * ignores it.
    */
   public final int kind;
   /**
    * Not final. Each method casts it to the type it expects.
    */
   public Object delegate;

   public ListenerHolder(int kind, Object delegate) {
      this.kind = kind;
      this.delegate = delegate;
   }

   /**
    * Leaves delegate null, so any method that dereferences it throws NullPointerException until it
    * is assigned.
    */
   public ListenerHolder(int kind, boolean unused) {
      this.kind = kind;
   }

   /**
    * Builds the delegate itself from kind, so callers of this constructor never supply one.
    */
   public ListenerHolder(int kind) {
      this.kind = kind;
      // The delegate type depends on the kind of callback this holder serves.
      switch (kind) {
         // Kinds not listed below get a LinkedHashMap.
         case 20:
            // Kind 20 starts with an empty SparseArray.
            this.delegate = new SparseArray();
            return;
         case 26:
            // A pool that keeps at most 15 released instances.
            this.delegate = new Pools.SimplePool(15);
            return;
         case 27:
            TimeUnit unit = TimeUnit.MINUTES;
            Intrinsics.checkNotNullParameter(unit, "timeUnit");
            TaskRunner scheduler = TaskRunner.INSTANCE;
            Intrinsics.checkNotNullParameter(scheduler, "taskRunner");
            // Arguments are the task runner, at most 5 idle connections and a keep-alive of 5 in
            // the given unit, so an idle connection may be kept for up to 5 minutes.
            RealConnectionPool pool = new RealConnectionPool(scheduler, 5, 5L, unit);
            this.delegate = pool;
            return;
         case 29:
            // Iteration works on a snapshot, so other threads may add or remove while a loop runs.
            this.delegate = new CopyOnWriteArrayList();
            return;
         default:
            // Initial capacity 5 and load factor 1.0; accessOrder false keeps iteration in
            // insertion order.
            this.delegate = new LinkedHashMap(5, 1.0F, false);
      }
   }

   /**
    * Logs the error, then forwards it to the eventDispatcher field read from delegate. If no class
    * in delegate's chain declares that field, find throws IllegalStateException.
    */
   public void onAudioSinkError(Exception error) {
      Log.e("MediaCodecAudioRenderer", "Audio sink error", error);
      AudioRendererEventListener.EventDispatcher dispatcher = (AudioRendererEventListener.EventDispatcher)field(this.delegate, "eventDispatcher");
      dispatcher.audioSinkError(error);
   }

   @Override
   public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
      // Closing a submenu first closes its whole root menu, with close(false).
      if (menu instanceof SubMenuBuilder) {
         ((SubMenuBuilder)menu).getRootMenu().close(false);
      }

      // Forwards the close only when the presenter has a callback set.
      MenuPresenter.Callback callback = ((BaseMenuPresenter)this.delegate).getCallback();
      if (callback != null) {
         callback.onCloseMenu(menu, allMenusAreClosing);
      }
   }

   @Override
   public void queueSecureInput(int index, CryptoInfo info, long presentationTimeUs, int flags) {
      // Converts the media3 CryptoInfo to the framework type; the buffer offset is always 0.
      MediaCodec.CryptoInfo cryptoInfo = info.getFrameworkCryptoInfo();
      ((MediaCodec)this.delegate).queueSecureInputBuffer(index, 0, cryptoInfo, presentationTimeUs, flags);
   }

   @Override
   public void setParameters(Bundle parameters) {
      ((MediaCodec)this.delegate).setParameters(parameters);
   }

   @Override
   public void onItemHoverEnter(MenuBuilder menu, MenuItem item) {
      // Removing with a null token cancels every pending hover task for all menus before the
      // search starts.
      CascadingMenuPopup popup = (CascadingMenuPopup)this.delegate;
      popup.handler.removeCallbacksAndMessages(null);
      ArrayList showing = popup.showingMenus;
      int count = showing.size();

      for (int index = 0; index < count; index++) {
         if (menu == ((CascadingMenuInfo)showing.get(index)).menu) {
            CascadingMenuInfo next;
            // next is the menu after the hovered one in the cascade, or null when the hovered menu
            // is the last. With showing = [A, B, C], hovering B gives C, and hovering C gives
            // null.
            if (index + 1 < showing.size()) {
               next = (CascadingMenuInfo)showing.get(index + 1);
            } else {
               next = null;
            }

            // Posts the follow-up for the hovered menu after a short delay.
            HoverTask task = new HoverTask(this, next, item, menu);
            long now = SystemClock.uptimeMillis();
            // The menu is the token, so onItemHoverExit can cancel just this task; it runs 200 ms
            // after now. A menu missing from showingMenus posts nothing.
            popup.handler.postAtTime(task, menu, now + 200L);
            return;
         }
      }
   }

   @Override
   public boolean onOpenSubMenu(MenuBuilder subMenu) {
      // Refuses with false when the submenu is the presenter's own mMenu.
      MenuPresenter presenter = (MenuPresenter)this.delegate;
      if (subMenu == field(presenter, "mMenu")) {
         return false;
      } else {
         ((SubMenuBuilder)subMenu).getItem().getClass();
         presenter.getClass();
         MenuPresenter.Callback callback = ((BaseMenuPresenter)presenter).getCallback();
         // Otherwise the presenter's callback decides; with no callback the answer is false.
         return callback != null ? callback.onOpenSubMenu(subMenu) : false;
      }
   }

   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      // Kind 14 serves an AppBarLayout and kind 21 a BottomSheetDialog; every other kind treats
      // delegate as a CoordinatorLayout.
      switch (this.kind) {
         case 14:
            AppBarLayout appBar = (AppBarLayout)this.delegate;
            appBar.getClass();
            WindowInsetsCompat newInsets;
            // The bar records insets only when it fits system windows; otherwise it records null.
            if (appBar.getFitsSystemWindows()) {
               newInsets = insets;
            } else {
               newInsets = null;
            }

            // Unchanged insets skip the draw-flag update and the relayout.
            if (!Objects.equals(field(appBar, "lastInsets"), newInsets)) {
               setField(appBar, "lastInsets", newInsets);
               Object foreground = appBar.getStatusBarForeground();
               boolean drawForeground = true;
               // The bar draws only when it has a status bar foreground and getTopInset returns
               // more than 0. Either a null foreground or a top inset of 0 leaves it not drawing.
               if (foreground == null || (Integer)call(appBar, "getTopInset") <= 0) {
                  drawForeground = false;
               }

               // drawForeground ^ true is the same as !drawForeground.
               appBar.setWillNotDraw(drawForeground ^ true);
               appBar.requestLayout();
            }

            return insets;
         case 21:
            BottomSheetDialog dialog = (BottomSheetDialog)this.delegate;
            // The old callback is removed from the behavior first, so it does not stay registered
            // next to the new one.
            BottomSheetBehavior.BottomSheetCallback oldCallback = (BottomSheetBehavior.BottomSheetCallback)field(dialog, "edgeToEdgeCallback");
            if (oldCallback != null) {
               dialog.getBehavior().removeBottomSheetCallback(oldCallback);
            }

            // Builds the nested EdgeToEdgeCallback from its two-argument constructor, passing the
            // sheet view and these insets, and stores it in the dialog.
            setField(dialog, "edgeToEdgeCallback", create(BottomSheetDialog.class.getName() + "$EdgeToEdgeCallback", field(dialog, "bottomSheet"), insets));
            call(field(dialog, "edgeToEdgeCallback"), "setWindow", dialog.getWindow());
            BottomSheetBehavior behavior = dialog.getBehavior();
            Object newCallback = field(dialog, "edgeToEdgeCallback");
            ArrayList callbacks = (ArrayList)field(behavior, "callbacks");
            // The contains check keeps the same callback from being added to the behavior's list
            // twice.
            if (!callbacks.contains(newCallback)) {
               callbacks.add(newCallback);
            }

            return insets;
         default:
            CoordinatorLayout layout = (CoordinatorLayout)this.delegate;
            // Work is done only when the insets differ from the layout's last ones.
            if (!Objects.equals(layout.getLastWindowInsets(), insets)) {
               setField(layout, "mLastInsets", insets);
               boolean hasTopInset;
               // The status bar background is drawn only when the top system window inset is above
               // 0.
               if (insets.getSystemWindowInsetTop() > 0) {
                  hasTopInset = true;
               } else {
                  hasTopInset = false;
               }

               setField(layout, "mDrawStatusBarBackground", hasTopInset);
               boolean willNotDraw;
               // Reads back the field just written. The layout skips drawing only when there is
               // neither a status bar background nor a view background.
               if (!(Boolean)field(layout, "mDrawStatusBarBackground") && layout.getBackground() == null) {
                  willNotDraw = true;
               } else {
                  willNotDraw = false;
               }

               layout.setWillNotDraw(willNotDraw);
               WindowInsetsCompat impl = insets;
               if (!impl.isConsumed()) {
                  int childCount = layout.getChildCount();

                  for (int index = 0; index < childCount; index++) {
                     View child = layout.getChildAt(index);
                     if (child.getFitsSystemWindows()
                        && ((CoordinatorLayout.LayoutParams)child.getLayoutParams()).getBehavior() != null
                        && impl.isConsumed()) {
                        break;
                     }
                  }
               }

               // Relayout is requested only on the changed-insets path.
               layout.requestLayout();
            }

            return insets;
      }
   }

   @Override
   public void flush() {
   }

   /**
    * Queues size bytes starting at offset 0 of the buffer at index.
    */
   @Override
   public void queueInput(int index, int size, long presentationTimeUs, int flags) {
      ((MediaCodec)this.delegate).queueInputBuffer(index, 0, size, presentationTimeUs, flags);
   }

   @Override
   public ProxyControllerBoundaryInterface getProxyController() {
      // Wraps the handler returned by the boundary factory in an object implementing the
      // support-library interface.
      return (ProxyControllerBoundaryInterface)BoundaryInterfaceReflectionUtil
         .castToSuppLibClass(
            ProxyControllerBoundaryInterface.class,
            ((WebViewProviderFactoryBoundaryInterface)this.delegate).getProxyController()
         );
   }

   @Override
   public StaticsBoundaryInterface getStatics() {
      return (StaticsBoundaryInterface)BoundaryInterfaceReflectionUtil
         .castToSuppLibClass(StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface)this.delegate).getStatics());
   }

   @Override
   public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
      // Acts only when the behavior allows dismissing this view; otherwise it returns false and
      // leaves the view alone.
      SwipeDismissBehavior behavior = (SwipeDismissBehavior)this.delegate;
      if (behavior.canSwipeDismissView(view)) {
         boolean rtl = false;
         // Layout direction 1 is right-to-left.
         if (view.getLayoutDirection() == 1) {
            rtl = true;
         }

         // Direction 0 is start-to-end, 1 is end-to-start and 2 is any. The view moves left for
         // start-to-end under right-to-left, and for end-to-start under left-to-right. Every other
         // case moves it right; for example, direction 2 under left-to-right gives toLeft false.
         int direction = (Integer)field(behavior, "swipeDirection");
         boolean toLeft = true;
         if (direction != 0 || !rtl) {
            if (direction == 1 && !rtl) {
               toLeft = true;
            } else {
               toLeft = false;
            }
         }

         byte sign;
         if (toLeft) {
            sign = -1;
         } else {
            sign = 1;
         }

         // Moves the view one full width off its spot and makes it transparent. A 300-pixel view
         // moving left is offset by -300.
         view.offsetLeftAndRight(sign * view.getWidth());
         view.setAlpha(0.0F);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public String[] getSupportedFeatures() {
      // Passes the factory's feature list through unchanged.
      return ((WebViewProviderFactoryBoundaryInterface)this.delegate).getSupportedFeatures();
   }

   @Override
   public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
      ActionMenuView menuView = (ActionMenuView)this.delegate;
      // Reads the private click listener; with none set, the selection is reported as not handled.
      ActionMenuView.OnMenuItemClickListener listener = (ActionMenuView.OnMenuItemClickListener)field(menuView, "mOnMenuItemClickListener");
      if (listener != null) {
         // The toolbar's listener asks its menu providers in turn and stops at the first that
         // handles the selection; later providers are not asked.
         return listener.onMenuItemClick(item);
      } else {
         return false;
      }
   }

   @Override
   public void awaitQueueing() {
   }

   @Override
   public void onContinueLoadingRequested(SequenceableLoader period) {
      HlsMediaPeriod mediaPeriod = (HlsMediaPeriod)this.delegate;
      // Ignores the period argument and asks the HLS period's own callback to continue loading
      // that HLS period.
      mediaPeriod.callback.onContinueLoading(mediaPeriod);
   }

   @Override
   public void onMenuModeChange(MenuBuilder menu) {
      ActionMenuView menuView = (ActionMenuView)this.delegate;
      // Forwards the mode change only when the menu view has a builder callback set.
      MenuBuilder.Callback callbacks = (MenuBuilder.Callback)field(menuView, "mMenuBuilderCallback");
      if (callbacks != null) {
         callbacks.onMenuModeChange(menu);
      }
   }

   /**
    * Cancels only the tasks posted with this menu as token by onItemHoverEnter.
    */
   @Override
   public void onItemHoverExit(MenuBuilder menu, MenuItem item) {
      ((CascadingMenuPopup)this.delegate).handler.removeCallbacksAndMessages(menu);
   }

   public void acquire(DrmSessionEventListener.EventDispatcher events) {
   }

   /**
    * Closes and removes every pooled connection that currently carries no calls, whatever its idle
    * time.
    */
   public void evictIdleConnections() {
      RealConnectionPool pool = (RealConnectionPool)this.delegate;
      Iterator connections = ((ConcurrentLinkedQueue)field(pool, "connections")).iterator();
      Intrinsics.checkNotNullExpressionValue(connections, "iterator(...)");

      while (connections.hasNext()) {
         RealConnection connection = (RealConnection)connections.next();
         Intrinsics.checkNotNull(connection);
         Socket socket = null;
         // The emptiness check, removal and no-new-exchanges flag happen under the connection's
         // lock, so no call can claim it between them. The socket is closed later, outside the
         // lock.
         synchronized (connection) {
            if (connection.getCalls().isEmpty()) {
               // Removes through the iterator, which ConcurrentLinkedQueue supports during
               // concurrent modification.
               connections.remove();
               connection.setNoNewExchanges(true);
               socket = connection.socket();
            }
         }

         if (socket != null) {
            // Closing ignores any exception the socket throws.
            Util.closeQuietly(socket);
         }
      }

      // Once the pool is empty, its scheduled cleanup tasks are cancelled.
      if (((ConcurrentLinkedQueue)field(pool, "connections")).isEmpty()) {
         ((TaskQueue)field(pool, "cleanupQueue")).cancelAll();
      }
   }

   public void onLoadError(IOException error) {
      // Fails the future with the error; a future that is already done keeps its first outcome.
      SettableFuture future = (SettableFuture)this.delegate;
      future.setException(error);
   }

   public CryptoConfig createSettings() {
      return null;
   }

   public DrmSession.DrmSessionException getDrmData() {
      return (DrmSession.DrmSessionException)this.delegate;
   }

   public int getType() {
      return 1;
   }

   @Override
   public void shutdown() {
   }

   @Override
   public void start() {
   }

   public UUID getSchemeId() {
      return C.UUID_NIL;
   }

   /**
    * Each call decrements pendingCount, and only the call that brings it to 0 or below builds the
    * track groups. With pendingCount 3, the first two calls just decrement and the third builds.
    */
   public void finishTrackSelection() {
      HlsMediaPeriod period = (HlsMediaPeriod)this.delegate;
      period.pendingCount--;
      if (period.pendingCount <= 0) {
         HlsSampleStreamWrapper[] wrappers = period.wrappers;
         int wrapperCount = wrappers.length;
         int wrapperIndex = 0;

         int total;
         int groupCount;
         // First pass sums tracks.length over all wrappers; wrappers holding 2 and 3 groups give
         // total 5.
         for (total = 0; wrapperIndex < wrapperCount; total += groupCount) {
            HlsSampleStreamWrapper wrapper = wrappers[wrapperIndex];
            wrapper.assertPrepared();
            groupCount = wrapper.tracks.length;
            wrapperIndex++;
         }

         TrackGroup[] groups = new TrackGroup[total];
         wrapperCount = 0;
         wrappers = period.wrappers;
         wrapperIndex = wrappers.length;

         // Second pass reuses total as the write index from 0 and copies groups in wrapper order.
         // With 2 and 3 groups, slots 0 to 1 come from the first wrapper and slots 2 to 4 from the
         // second.
         for (total = wrapperCount; wrapperCount < wrapperIndex; wrapperCount++) {
            HlsSampleStreamWrapper wrapper = wrappers[wrapperCount];
            wrapper.assertPrepared();
            groupCount = wrapper.tracks.length;

            for (int groupIndex = 0; groupIndex < groupCount; total++) {
               wrapper.assertPrepared();
               groups[total] = wrapper.tracks.get(groupIndex);
               groupIndex++;
            }
         }

         // Publishes the combined groups before telling the period's callback that preparation
         // finished.
         period.trackGroups = new TrackGroupArray(groups);
         period.callback.onPrepared(period);
      }
   }

   public void onTrackSelected(DrmSessionEventListener.EventDispatcher events) {
   }

   public boolean isSupportedFormat(String format) {
      // Every format is reported unsupported.
      return false;
   }

   /** The library field of that name on target's class or a superclass. */
   private static Object field(Object target, String name) {
      try {
         // A parameter count of -1 makes find look for a field. IllegalAccessException is rethrown
         // unchecked.
         return ((Field)find(target.getClass(), name, -1)).get(target);
      } catch (IllegalAccessException e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Same lookup as field. Primitives arrive boxed, and a value of the wrong type makes Field.set
    * throw IllegalArgumentException.
    */
   private static void setField(Object target, String name, Object value) {
      try {
         ((Field)find(target.getClass(), name, -1)).set(target, value);
      } catch (IllegalAccessException e) {
         throw new IllegalStateException(e);
      }
   }

   /** Calls the library method of that name taking args.length arguments. */
   private static Object call(Object target, String name, Object... args) {
      try {
         // Any reflective failure, including an exception thrown by the invoked method itself, is
         // rethrown as IllegalStateException. Only the name and argument count select the method.
         return ((Method)find(target.getClass(), name, args.length)).invoke(target, args);
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }

   /** A new instance of a library class that is not public, through its constructor taking args.length arguments. */
   private static Object create(String className, Object... args) {
      try {
         // Uses the first declared constructor whose parameter count matches. Parameter types are
         // not compared.
         for (Constructor constructor : Class.forName(className).getDeclaredConstructors()) {
            if (constructor.getParameterCount() == args.length) {
               constructor.setAccessible(true);
               return constructor.newInstance(args);
            }
         }
         // Reached only when no declared constructor takes args.length arguments.
         throw new NoSuchMethodException(className);
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }

   /** A field (parameterCount below 0) or a method with parameterCount parameters. */
   private static AccessibleObject find(Class type, String name, int parameterCount) {
      // Walks from the runtime class up through each superclass. A member declared in a subclass
      // hides a same-named one higher up, and private members of superclasses are reachable.
      for (Class owner = type; owner != null; owner = owner.getSuperclass()) {
         // A negative count searches fields and any other count searches methods, so the later
         // Method cast only sees methods.
         AccessibleObject[] members = parameterCount < 0 ? owner.getDeclaredFields() : owner.getDeclaredMethods();
         for (AccessibleObject member : members) {
            boolean named = member instanceof Field ? ((Field)member).getName().equals(name) : ((Method)member).getName().equals(name);
            // Methods must also match the parameter count; for fields the name alone decides.
            if (named && (parameterCount < 0 || ((Method)member).getParameterCount() == parameterCount)) {
               member.setAccessible(true);
               return member;
            }
         }
      }
      // Reached once the walk passes the top of the hierarchy without a match.
      throw new IllegalStateException(type.getName() + " has no " + name);
   }
}
