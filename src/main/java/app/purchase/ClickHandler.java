package app.purchase;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import java.util.Locale;

import app.account.EntrySource;
import app.auth.FormPatterns;
import app.bootstrap.OrderInfo;
import kotlinx.coroutines.BuildersKt;
import app.json.ActivityState;
import kotlinx.coroutines.CoroutineStart;
import androidx.media3.common.TrackSelectionParameters;
import kotlin.coroutines.EmptyCoroutineContext;
import app.player.BasePlayer;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Player;
import app.release.TrackInformation;
import app.release.TrackSelectionAdapter;
import app.binding.DialogBinding;
import app.sheet.InfoDialog;
import com.google.common.collect.ImmutableList;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import org.vellevia.ds.MainActivity;

/**
 * Click listener shared by three unrelated actions; the meaning and runtime type of the four
 * Object fields depends on kind.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object state;
    public final Object activity;
    public final Object purchase;

    public ClickHandler(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.target = obj;
        this.state = obj2;
        this.activity = obj3;
        this.purchase = obj4;
    }

    /**
     * Convenience constructor for kind 1; it maps its arguments onto different fields than the
     * general constructor does.
     */
    public ClickHandler(MainActivity mainActivity, ActivityState targetView, InfoDialog presenter, OrderInfo accountInfo) {
        this.kind = 1;
        this.activity = mainActivity;
        this.target = targetView;
        this.state = presenter;
        this.purchase = accountInfo;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AlertDialog alertDialog;
        Object obj = this.activity;
        Object obj2 = this.purchase;
        Object obj3 = this.state;
        Object obj4 = this.target;
        switch (this.kind) {
            case 0:
                MainActivity.Companion companion = MainActivity.DS_INVITE_PATTERN;
                DialogBinding binding = (DialogBinding) obj4;
                TextView textView = binding.submitButton;
                // A disabled button means a sync is already running, so repeated clicks do
                // nothing.
                if (textView.isEnabled()) {
                    MainActivity.Companion pointsFormatter = FormPatterns.companion;
                    Editable text = binding.input.getText();
                    // A null editor text counts as empty, so validation rejects it instead of
                    // crashing.
                    String obj5 = StringsKt.trim(text != null ? text.toString() : null == null ? "" : null).toString();
                    Locale locale = Locale.US;
                    Intrinsics.checkNotNullExpressionValue(locale, "US");
                    String upperCase = obj5.toUpperCase(locale);
                    Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                    // The code is normalised to trimmed US-locale upper case so the result does
                    // not depend on the device locale.
                    String upperCase2 = StringsKt.trim(upperCase).toString();
                    Intrinsics.checkNotNullExpressionValue(locale, "US");
                    String upperCase3 = upperCase2.toUpperCase(locale);
                    Intrinsics.checkNotNullExpressionValue(upperCase3, "toUpperCase(...)");
                    String error = null;
                    if (!FormPatterns.validator.validate(upperCase3)) {
                        error = "请输入网站购买口令（通常6位）";
                    }
                    TextView message = binding.message;
                    // On a validation error only the message changes; the dialog stays open and
                    // editable.
                    if (error != null) {
                        message.setText(error);
                        return;
                    }
                    message.setText("正在同步购买权益…");
                    // Disabling and dimming the button blocks duplicate submissions while the sync
                    // runs.
                    textView.setEnabled(false);
                    textView.setAlpha(0.55f);
                    alertDialog = (AlertDialog) obj3;
                    // The dialog cannot be dismissed mid-sync, so the task always has a live
                    // dialog to report to.
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    MainActivity mainActivity = (MainActivity) obj;
                    LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(mainActivity);
                    EntrySource accountInfo = (EntrySource) obj2;
                    // The task receives the once-uppercased code, not the twice-normalised string
                    // that was validated.
                    BuildersKt.launch(lifecycleScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SyncDialogTask(mainActivity, alertDialog, binding, accountInfo, upperCase, null));
                    return;
                }
                return;
            case 1:
                MainActivity.Companion companion2 = MainActivity.DS_INVITE_PATTERN;
                ActivityState activityState = (ActivityState) obj4;
                InfoDialog presenter = (InfoDialog) obj3;
                OrderInfo accountInfo2 = (OrderInfo) obj2;
                MainActivity mainActivity2 = (MainActivity) obj;
                long currentTimeMillis = mainActivity2.clock.millis;
                ((TextView) activityState.payload).setOnClickListener(null);
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity2), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlanListLoader(mainActivity2, currentTimeMillis, presenter, activityState, accountInfo2).asCoroutine());
                return;
            default:
                TrackSelectionAdapter trackAdapter = (TrackSelectionAdapter) obj4;
                Player playerRef = (Player) obj3;
                BasePlayer basePlayer = (BasePlayer) playerRef;
                // Nothing happens unless the player reports command 29 as available.
                if (basePlayer.isCommandAvailable(29)) {
                    Player builder = (Player) basePlayer;
                    TrackSelectionParameters notification2 = builder.getTrackSelectionParameters();
                    TrackSelectionParameters.Builder builder2 = notification2.buildUpon();
                    TrackInformation trackInfo = (TrackInformation) obj2;
                    ImmutableList<Integer> colorValue = ImmutableList.of(trackInfo.trackIndex);
                    TrackGroup context = (TrackGroup) obj;
                    builder2.setOverrideForType(new TrackSelectionOverride(context, colorValue));
                    builder2.setTrackTypeDisabled(trackInfo.trackGroup.getType(), false);
                    builder.setTrackSelectionParameters(builder2.build());
                    String title = trackInfo.trackName;
                    switch (trackAdapter.mode) {
                        case 0:
                            // Only holders in mode 0 get their second label replaced by the title.
                            trackAdapter.controlView.settingsAdapter.subTexts[1] = title;
                            break;
                        default:
                            break;
                    }
                    // The dialog is dismissed only when the command was available.
                    trackAdapter.popupOwner.settingsWindow.dismiss();
                }
                return;
        }
    }
}
