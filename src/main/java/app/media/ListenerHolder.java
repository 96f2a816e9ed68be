package app.media;

import playback.AudioEventDispatcher;

import json.PooledLink;
import json.SocketPool;

import viewsupport.InsetsImpl;
import viewsupport.InsetsListener;
import viewsupport.ViewRegistry;
import viewsupport.WindowInsetsState;

import accessibility.ViewListener;

import futures.AbstractResult;
import futures.Failure;
import futures.SettableResult;

import menus.Player;

import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionMenuView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.config.Context2;
import config.Ids;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import checks.NullChecks;

import crypto.CryptoSettings;
import crypto.SecureBufferInfo;

import codec.InputQueue;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import menu.DismissCallback;
import menu.EditorActionListener;
import menu.HoverTask;
import menu.MenuCallback;
import menu.MenuEntry;
import menu.MenuHandler;
import menu.MenuModel;
import menu.Screen;

import menuview.HoverListener;
import menuview.ItemClickListener;
import menuview.MenuPresenter;
import menuview.ToolbarCallbacks;

import audio.AudioEventTask;
import audio.AudioRenderer;

import streams.BoundedMap;
import streams.SampleWrapper;
import streams.SegmentedPeriod;

import org.chromium.support_lib_boundary.ProxyControllerBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

import sheet.CancelListener;
import sheet.SheetDialog;

import render.CodecHandler;

import source.LoadablePeriod;
import source.PeriodCallback;
import source.TrackGroups;

import sink.SinkListener;

import tasks.JobQueue;
import tasks.TaskScheduler;

import util.Logs;

import layout.ChildLayoutParams;

import pools.ObjectPool;

import boundary.BoundaryProxies;

import webview.ProviderFactory;

import sockets.SocketUtils;

import drm.DrmData;
import drm.DrmEvents;

/**
 * One adapter for many callback interfaces. kind decides which one an instance serves, and each
 * method casts delegate to the type it expects. Calling a method that does not match the kind
 * throws ClassCastException.
 */
public final class ListenerHolder implements InputQueue, HoverListener, MenuCallback, MenuHandler, InsetsListener, ViewListener, PeriodCallback, ProviderFactory, CodecHandler, SinkListener {
   public final int kind;
   public Object delegate;

   public ListenerHolder(int kind, Object delegate) {
      this.kind = kind;
      this.delegate = delegate;
   }

   /**
    * delegate stays null here until it is assigned later.
    */
   public ListenerHolder(int kind, boolean unused) {
      this.kind = kind;
   }

   public ListenerHolder(int kind) {
      this.kind = kind;
      // The delegate type depends on the kind of callback this holder serves.
      switch (kind) {
         // Kinds not listed below get a BoundedMap.
         case 20:
            this.delegate = new SparseArray();
            return;
         case 26:
            this.delegate = new ObjectPool(15);
            return;
         case 27:
            TimeUnit unit = TimeUnit.MINUTES;
            NullChecks.checkParameter(unit, "timeUnit");
            TaskScheduler scheduler = TaskScheduler.INSTANCE;
            NullChecks.checkParameter(scheduler, "taskRunner");
            SocketPool pool = new SocketPool(scheduler, unit);
            this.delegate = pool;
            return;
         case 29:
            this.delegate = new CopyOnWriteArrayList();
            return;
         default:
            this.delegate = new BoundedMap(5, 1.0F, false);
      }
   }

   public void onAudioSinkError(Exception error) {
      Logs.error("MediaCodecAudioRenderer", "Audio sink error", error);
      AudioEventDispatcher dispatcher = ((AudioRenderer)this.delegate).eventDispatcher;
      Handler handler = dispatcher.handler;
      // Without a handler the error is only logged.
      if (handler != null) {
         handler.post(new AudioEventTask(dispatcher, error, 8));
      }
   }

   @Override
   public void onMenuClosed(MenuModel menu, boolean allMenusAreClosing) {
      // A closing submenu closes the whole tree from its root menu.
      if (menu instanceof Screen) {
         ((Screen)menu).parentMenu.getRootMenu().close(false);
      }

      MenuCallback callback = ((MenuPresenter)this.delegate).callback;
      if (callback != null) {
         callback.onMenuClosed(menu, allMenusAreClosing);
      }
   }

   @Override
   public void queueSecureInput(int index, SecureBufferInfo info, long presentationTimeUs, int flags) {
      MediaCodec.CryptoInfo cryptoInfo = info.frameworkInfo;
      ((MediaCodec)this.delegate).queueSecureInputBuffer(index, 0, cryptoInfo, presentationTimeUs, flags);
   }

   @Override
   public void setParameters(Bundle parameters) {
      ((MediaCodec)this.delegate).setParameters(parameters);
   }

   @Override
   public void onHoverEnter(MenuModel menu, MenuEntry item) {
      DismissCallback popup = (DismissCallback)this.delegate;
      // A null token removes every pending hover task, including those of other menus.
      popup.handler.removeCallbacksAndMessages(null);
      ArrayList showing = popup.showingMenus;
      int count = showing.size();

      // If the hovered menu is not among the showing menus, nothing is posted. next is null when
      // it is the last one.
      for (int index = 0; index < count; index++) {
         if (menu == ((EditorActionListener)showing.get(index)).menu) {
            EditorActionListener next;
            if (index + 1 < showing.size()) {
               next = (EditorActionListener)showing.get(index + 1);
            } else {
               next = null;
            }

            // Posts the follow-up for the hovered menu after a short delay.
            HoverTask task = new HoverTask(this, next, item, menu);
            long now = SystemClock.uptimeMillis();
            // The menu is the token, so onHoverExit can cancel just this menu's task. It runs 200
            // ms after now on the uptime clock.
            popup.handler.postAtTime(task, menu, now + 200L);
            return;
         }
      }
   }

   @Override
   public boolean onSubMenuOpened(MenuModel subMenu) {
      MenuPresenter presenter = (MenuPresenter)this.delegate;
      // The presenter's own root menu is not reported as an opened submenu.
      if (subMenu == presenter.menu) {
         return false;
      } else {
         ((Screen)subMenu).item.getClass();
         presenter.getClass();
         MenuCallback callback = presenter.callback;
         return callback != null ? callback.onSubMenuOpened(subMenu) : false;
      }
   }

   @Override
   public WindowInsetsState onApplyInsets(View view, WindowInsetsState insets) {
      switch (this.kind) {
         case 14:
            AppBarLayout appBar = (AppBarLayout)this.delegate;
            appBar.getClass();
            WeakHashMap viewMap = ViewRegistry.viewMap;
            WindowInsetsState newInsets;
            // Storing null when the bar does not fit system windows makes it ignore insets.
            if (appBar.getFitsSystemWindows()) {
               newInsets = insets;
            } else {
               newInsets = null;
            }

            if (!Objects.equals(appBar.r, newInsets)) {
               appBar.r = newInsets;
               Object foreground = appBar.F;
               boolean drawForeground = true;
               // Drawing is skipped unless there is a foreground and a positive top inset.
               if (foreground == null || appBar.getTopInset() <= 0) {
                  drawForeground = false;
               }

               appBar.setWillNotDraw(drawForeground ^ true);
               appBar.requestLayout();
            }

            return insets;
         case 21:
            SheetDialog dialog = (SheetDialog)this.delegate;
            CancelListener oldCallback = dialog.edgeCallback;
            // The old edge callback is removed before the new one is added. Together with the
            // contains check, the behavior keeps only the current one.
            if (oldCallback != null) {
               dialog.behavior.W.remove(oldCallback);
            }

            dialog.edgeCallback = new CancelListener(dialog.container, insets);
            dialog.edgeCallback.attach(dialog.getWindow());
            BottomSheetBehavior behavior = dialog.behavior;
            CancelListener newCallback = dialog.edgeCallback;
            ArrayList callbacks = behavior.W;
            if (!callbacks.contains(newCallback)) {
               callbacks.add(newCallback);
            }

            return insets;
         default:
            CoordinatorLayout layout = (CoordinatorLayout)this.delegate;
            // Work happens only when the insets actually change.
            if (!Objects.equals(layout.y, insets)) {
               layout.y = insets;
               boolean hasTopInset;
               if (insets.topInset() > 0) {
                  hasTopInset = true;
               } else {
                  hasTopInset = false;
               }

               layout.z = hasTopInset;
               boolean willNotDraw;
               // Drawing is needed for a top inset or a background; otherwise the layout skips
               // drawing.
               if (!layout.z && layout.getBackground() == null) {
                  willNotDraw = true;
               } else {
                  willNotDraw = false;
               }

               layout.setWillNotDraw(willNotDraw);
               InsetsImpl impl = insets.impl;
               if (!impl.isConsumed()) {
                  int childCount = layout.getChildCount();

                  // Walks the children and stops once the insets report consumed.
                  for (int index = 0; index < childCount; index++) {
                     View child = layout.getChildAt(index);
                     WeakHashMap childViewMap = ViewRegistry.viewMap;
                     if (child.getFitsSystemWindows()
                        && ((ChildLayoutParams)child.getLayoutParams()).behavior != null
                        && impl.isConsumed()) {
                        break;
                     }
                  }
               }

               layout.requestLayout();
            }

            return insets;
      }
   }

   @Override
   public void flush() {
   }

   @Override
   public void queueInput(int index, int size, long presentationTimeUs, int flags) {
      ((MediaCodec)this.delegate).queueInputBuffer(index, 0, size, presentationTimeUs, flags);
   }

   @Override
   public ProxyControllerBoundaryInterface getProxyController() {
      return (ProxyControllerBoundaryInterface)BoundaryProxies
         .castTo(
            ProxyControllerBoundaryInterface.class,
            ((WebViewProviderFactoryBoundaryInterface)this.delegate).getProxyController()
         );
   }

   @Override
   public StaticsBoundaryInterface getStatics() {
      return (StaticsBoundaryInterface)BoundaryProxies
         .castTo(StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface)this.delegate).getStatics());
   }

   @Override
   public boolean onViewAction(View view) {
      SwipeDismissBehavior behavior = (SwipeDismissBehavior)this.delegate;
      if (behavior.w(view)) {
         WeakHashMap viewMap = ViewRegistry.viewMap;
         boolean rtl = false;
         if (view.getLayoutDirection() == 1) {
            rtl = true;
         }

         int direction = behavior.d;
         boolean toLeft = true;
         // direction 0 in right-to-left layout or 1 in left-to-right layout swipes left. Every
         // other combination swipes right.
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

         // Moves the view one full width off its side, e.g. width 300 swiping left gives offset
         // -300.
         view.offsetLeftAndRight(sign * view.getWidth());
         view.setAlpha(0.0F);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public String[] getSupportedFeatures() {
      return ((WebViewProviderFactoryBoundaryInterface)this.delegate).getSupportedFeatures();
   }

   @Override
   public boolean onItemSelected(MenuModel menu, MenuItem item) {
      ActionMenuView menuView = (ActionMenuView)this.delegate;
      ItemClickListener listener = menuView.K;
      if (listener != null) {
         // Stops at the first provider that handles the selection; later providers are not asked.
         Iterator providers = ((CopyOnWriteArrayList)((ToolbarCallbacks)listener).owner.menuHost.providers).iterator();

         do {
            if (!providers.hasNext()) {
               return false;
            }
         } while (!((Player)providers.next()).provider.handleSelection());

         return true;
      } else {
         return false;
      }
   }

   @Override
   public void awaitQueueing() {
   }

   @Override
   public void onContinueLoading(LoadablePeriod period) {
      SegmentedPeriod mediaPeriod = (SegmentedPeriod)this.delegate;
      mediaPeriod.callback.onContinueLoading(mediaPeriod);
   }

   @Override
   public void onModeChanged(MenuModel menu) {
      ActionMenuView menuView = (ActionMenuView)this.delegate;
      ToolbarCallbacks callbacks = menuView.F;
      if (callbacks != null) {
         callbacks.onModeChanged(menu);
      }
   }

   @Override
   public void onHoverExit(MenuModel menu, MenuEntry item) {
      ((DismissCallback)this.delegate).handler.removeCallbacksAndMessages(menu);
   }

   public void acquire(DrmEvents events) {
   }

   public void evictIdleConnections() {
      SocketPool pool = (SocketPool)this.delegate;
      Iterator connections = ((ConcurrentLinkedQueue)pool.connections).iterator();
      NullChecks.checkExpression(connections, "iterator(...)");

      while (connections.hasNext()) {
         PooledLink connection = (PooledLink)connections.next();
         NullChecks.checkNotNull(connection);
         Socket socket = null;
         // The idle check and the closed flag share the connection's lock, so a connection that
         // gains a call meanwhile is kept. The socket is closed after the lock is released.
         synchronized (connection) {
            if (connection.calls.isEmpty()) {
               connections.remove();
               connection.closed = true;
               socket = connection.socket;
            }
         }

         if (socket != null) {
            SocketUtils.closeQuietly(socket);
         }
      }

      // Pending cleanup jobs are cancelled once the pool has no connections.
      if (((ConcurrentLinkedQueue)pool.connections).isEmpty()) {
         ((JobQueue)pool.cleanupQueue).cancelAll();
      }
   }

   public void onLoadError(IOException error) {
      SettableResult future = (SettableResult)this.delegate;
      Failure failure = new Failure(error);
      // The compare-and-set from null lets only the first completion win. A future that is already
      // done keeps its value.
      if (AbstractResult.HELPER.casValue(future, null, failure)) {
         AbstractResult.complete(future);
      }
   }

   public CryptoSettings createSettings() {
      return null;
   }

   public DrmData getDrmData() {
      return (DrmData)this.delegate;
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
      return Ids.EMPTY_UUID;
   }

   public void finishTrackSelection() {
      SegmentedPeriod period = (SegmentedPeriod)this.delegate;
      // Each prepared wrapper counts down, and track groups are built only when the last one
      // arrives.
      period.pendingCount--;
      if (period.pendingCount <= 0) {
         SampleWrapper[] wrappers = period.wrappers;
         int wrapperCount = wrappers.length;
         int wrapperIndex = 0;

         int total;
         int groupCount;
         // The first pass sizes the array, e.g. wrappers with 2 and 3 groups give 5 slots. The
         // second pass copies groups in wrapper order.
         for (total = 0; wrapperIndex < wrapperCount; total += groupCount) {
            SampleWrapper wrapper = wrappers[wrapperIndex];
            wrapper.assertPrepared();
            groupCount = wrapper.tracks.length;
            wrapperIndex++;
         }

         Context2[] groups = new Context2[total];
         wrapperCount = 0;
         wrappers = period.wrappers;
         wrapperIndex = wrappers.length;

         // total is reused as the write index, starting at 0.
         for (total = wrapperCount; wrapperCount < wrapperIndex; wrapperCount++) {
            SampleWrapper wrapper = wrappers[wrapperCount];
            wrapper.assertPrepared();
            groupCount = wrapper.tracks.length;

            for (int groupIndex = 0; groupIndex < groupCount; total++) {
               wrapper.assertPrepared();
               groups[total] = wrapper.tracks.get(groupIndex);
               groupIndex++;
            }
         }

         period.trackGroups = new TrackGroups(groups);
         period.callback.onPrepared(period);
      }
   }

   public void onTrackSelected(DrmEvents events) {
   }

   public boolean isSupportedFormat(String format) {
      return false;
   }
}
