/*
 * Serves the activity's lazily built objects and retry callbacks through one Function0, with index
 * choosing the action. Indexes 1 to 4 and 7 build a store or manager from the application context,
 * and 5 returns the media client already held by userState. Index 0 answers whether the player is
 * idle and interactive. Indexes 6, 8 and 9, and the default, clear a retry timestamp and start a
 * load, returning Unit.
 */
package app.purchase;

import android.content.Context;
import android.view.View;

import app.bootstrap.PendingRedemptionStore;
import app.preview.PendingSettlementStore;
import app.bootstrap2.ConnectionManager;
import app.bootstrap2.RuntimeState;
import app.payment.FileStore;
import app.update.StartupRecoveryStore;
import app.binding.MainBinding;
import kotlin.jvm.internal.Intrinsics;
import org.vellevia.ds.Screen;
import org.vellevia.ds.MainActivity;

public final class LazyFactory implements kotlin.jvm.functions.Function0 {
    /**
     * Values 0 to 9 have their own cases; any other value takes the default branch.
     */
    public final int index;
    public final MainActivity activity;

    public LazyFactory(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Serves both as the answer for case 0 and as the flag passed to the loads in cases 6 and
        // 8.
        boolean result = false;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        MainActivity activity = this.activity;
        switch (index) {
            case 0:
                // True only on the player screen with neither overlay showing
                if (activity.currentScreen == Screen.PLAYER && activity.exoPlayerHolder != null && !activity.isBusy) {
                    // An unset binding throws an UninitializedPropertyAccessException instead of
                    // yielding false.
                    MainBinding mainBinding = activity.binding;
                    if (mainBinding != null) {
                        if (mainBinding.loadingOverlay.getVisibility() != View.VISIBLE) {
                            MainBinding mainBinding2 = activity.binding;
                            if (mainBinding2 != null) {
                                if (mainBinding2.errorOverlay.getVisibility() != View.VISIBLE) {
                                    result = true;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
                return result;
            case 1:
                // The application context is passed rather than the activity, so the built object
                // does not hold a reference to the activity.
                Context applicationContext = activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                return new ConnectionManager(applicationContext);
            case 2:
                Context applicationContext2 = activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext2, "getApplicationContext(...)");
                return new PendingSettlementStore(applicationContext2);
            case 3:
                Context applicationContext3 = activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext3, "getApplicationContext(...)");
                return new FileStore(applicationContext3);
            case 4:
                Context applicationContext4 = activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext4, "getApplicationContext(...)");
                return new PendingRedemptionStore(applicationContext4);
            case 5:
                // Returns the mediaClient that userState already holds rather than building one,
                // and throws if userState is unset.
                RuntimeState state = activity.userState;
                if (state != null) {
                    return state.mediaClient;
                }
                Intrinsics.throwUninitializedPropertyAccessException("state");
                throw null;
            case 6:
                // Clearing homeRetryAt lets the refresh run at once; the flag is true only when
                // homeState has no request in flight.
                activity.homeRetryAt = 0L;
                if (activity.homeState.inFlight == 0) {
                    result = true;
                }
                activity.refreshHome(result, null);
                return unit;
            case 7:
                Context applicationContext5 = activity.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext5, "getApplicationContext(...)");
                return new StartupRecoveryStore(applicationContext5);
            case 8:
                activity.freeRetryAt = 0L;
                // This follows the home case: the flag is true only when freeState.inFlight is 0.
                if (activity.freeState.inFlight == 0) {
                    result = true;
                }
                activity.loadFeed(result, null);
                return unit;
            case 9:
                activity.relatedRetryAt = 0L;
                // Unlike cases 6 and 8, the related load always gets false, whatever is in flight.
                activity.loadRelated(false, null);
                return unit;
            default:
                // Clearing purchasedRetryAt lets the refresh run at once, with no wait.
                activity.purchasedRetryAt = 0L;
                // Mask 14 (binary 1110) marks the second to fourth arguments as defaulted, so only
                // the leading false is used as given.
                MainActivity.refreshSafely$default(activity, false, null, null, false, 14);
                return unit;
        }
    }
}
