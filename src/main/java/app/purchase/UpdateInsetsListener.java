/*
 * Serves the main activity in two roles: as an activity-result callback that continues an update
 * install, and as the window-insets listener for its root frame. The result callback ignores the
 * returned data. It reads the activity's own update state instead: the chosen update manager, the
 * offered release and any downloaded package. The insets listener pads the root frame for the
 * system bars unless the activity is fullscreen.
 */
package app.purchase;

import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;
import app.binding.MainBinding;
import app.update.UpdateInfo;
import app.update.UpdateManager;
import app.update.UpdatePackage;
import kotlinx.coroutines.BuildersKt;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import kotlin.jvm.internal.Intrinsics;
import org.vellevia.ds.MainActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;

public final class UpdateInsetsListener implements OnApplyWindowInsetsListener, ActivityResultCallback {
    public final MainActivity activity;

    public UpdateInsetsListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // ActivityResultCallback
    public void onActivityResult(Object obj) {
        ActivityResult activityResult = (ActivityResult) obj;
        Intrinsics.checkNotNullParameter(activityResult, "it");
        final MainActivity mainActivity = this.activity;
        UpdateManager updateManager = mainActivity.repairUpdateManager;
        // With neither manager set, the result is ignored.
        if (updateManager == null && mainActivity.updateManager == null) {
            return;
        }
        // repairUpdateManager takes precedence. updateManager is used only when the dialog field is null.
        if (updateManager == null) {
            updateManager = mainActivity.updateManager;
            if (updateManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("updateManager");
                throw null;
            }
        }
        final UpdateManager manager = updateManager;
        final UpdateInfo updateInfo = mainActivity.offeredRelease;
        // Without permission to install packages the user gets a toast. A forced release then
        // reopens the update dialog; any other case stops here.
        if (!manager.context.getPackageManager().canRequestPackageInstalls()) {
            String string = mainActivity.getString(2131886476);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            mainActivity.showToast(string);
            if (updateInfo == null || !updateInfo.forced) {
                return;
            }
            mainActivity.showUpdateDialog(manager, updateInfo);
            return;
        }
        // With no offered release, an already downloaded package is installed directly; with
        // neither, nothing happens.
        if (updateInfo == null) {
            final UpdatePackage updatePackage = mainActivity.downloadedPackage;
            if (updatePackage != null) {
                mainActivity.installPackage(updatePackage);
                return;
            }
            return;
        }
        // Otherwise ResumeInstallTask continues installing the offered release with the chosen
        // manager on the lifecycle scope.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ResumeInstallTask(mainActivity, updateInfo, manager, null).asCoroutine());
    }

    @Override // OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Intrinsics.checkNotNullParameter(view, "<unused var>");
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        Intrinsics.checkNotNullExpressionValue(systemBars, "getInsets(...)");
        MainActivity mainActivity = this.activity;
        // Fullscreen clears all padding. Otherwise only top and bottom follow the bars: a 24 px
        // status bar and a 48 px navigation bar give padding (0, 24, 0, 48).
        if (mainActivity.isFullscreen) {
            MainBinding mainBinding = mainActivity.binding;
            if (mainBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            mainBinding.rootFrame.setPadding(0, 0, 0, 0);
        } else {
            MainBinding mainBinding = mainActivity.binding;
            if (mainBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            mainBinding.rootFrame.setPadding(0, systemBars.top, 0, systemBars.bottom);
        }
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsets;
    }
}
