/*
 * Reacts to a dialog button press on MainActivity, either starting a coroutine in the activity's
 * lifecycle scope or stopping a running download job. The which argument is ignored, so the
 * outcome depends only on the mode fixed at construction.
 */
package app.purchase;

import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwnerKt;
import app.binding.MainBinding;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import org.vellevia.ds.MainActivity;

/**
 * Dialog button handler. Mode 0 starts an update check; any other mode calls cancel(null) on updateDownloadJob
 * if a job is set.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public DialogButtonListener(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                MainBinding mainBinding = mainActivity.binding;
                // binding must be set before any click; when it is null, Intrinsics throws
                // UninitializedPropertyAccessException, so the throw null after it is never
                // reached.
                if (mainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The update button is disabled before the check starts, so a second tap cannot
                // launch a second check; nothing in this listener enables it again.
                mainBinding.updateButton.setEnabled(false);
                MainBinding statusBinding = mainActivity.binding;
                if (statusBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The status text is set before the launch, so it is already visible while the
                // check runs.
                statusBinding.statusText.setText("正在检查官方修复版本…");
                // The check runs in the activity's lifecycleScope with an empty context and
                // default start, so it is cancelled if the activity's lifecycle is destroyed
                // before it finishes.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (Function2) new RepairVersionCheckTask(mainActivity, null).asCoroutine());
                return;
            default:
                // A null job means no download is in progress, and the click does nothing;
                // cancel(null) cancels the job without a specific cause.
                Job job = this.activity.updateDownloadJob;
                if (job != null) {
                    job.cancel(null);
                    return;
                }
                return;
        }
    }
}
