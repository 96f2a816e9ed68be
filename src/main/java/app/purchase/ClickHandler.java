/*
 * Shared click listener whose kind picks one of three unrelated actions, with the four Object
 * fields cast to different types in each branch. Kind 0 checks a purchase code typed into a dialog
 * and, if it is valid, locks the dialog and launches SyncDialogTask on the activity's lifecycle
 * scope. Kind 1 launches PayMethodListLoader for a product. Any other kind applies a single-track
 * override to a media player and closes the settings popup. Callers must pass the objects in the
 * order each branch casts them, because a mismatch only fails at click time with a
 * ClassCastException.
 */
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
import app.bootstrap.Product;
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

public final class ClickHandler implements View.OnClickListener {
    /**
     * 0 is the code-sync action, 1 the payment-method load, and anything else the track selection.
     * The four-argument constructor always sets 1.
     */
    public final int kind;
    public final Object target;
    public final Object state;
    public final Object activity;
    public final Object purchase;

    /**
     * The meaning of each field depends on kind. For kind 0, target is the DialogBinding, state
     * the AlertDialog, activity the MainActivity and purchase the EntrySource. For the track kind,
     * target is the adapter, state the player, activity the TrackGroup and purchase the
     * TrackInformation.
     */
    public ClickHandler(Object target, Object state, Object activity, Object purchase, int kind) {
        this.kind = kind;
        this.target = target;
        this.state = state;
        this.activity = activity;
        this.purchase = purchase;
    }

    /**
     * Kind 1 constructor: the views become target, the sheet becomes state and the product becomes
     * purchase.
     */
    public ClickHandler(MainActivity mainActivity, ActivityState views, InfoDialog sheet, Product product) {
        this.kind = 1;
        this.activity = mainActivity;
        this.target = views;
        this.state = sheet;
        this.purchase = product;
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
                DialogBinding binding = (DialogBinding) obj4;
                TextView textView = binding.submitButton;
                // The button is disabled once a sync starts below, so later clicks on it do
                // nothing.
                if (textView.isEnabled()) {
                    MainActivity.Companion pointsFormatter = FormPatterns.companion;
                    Editable text = binding.input.getText();
                    // A null Editable becomes the empty string before trimming.
                    String obj5 = StringsKt.trim(text != null ? text.toString() : null == null ? "" : null).toString();
                    Locale locale = Locale.US;
                    Intrinsics.checkNotNullExpressionValue(locale, "US");
                    // The input is trimmed and upper-cased in the US locale, so " ab12cd " becomes
                    // "AB12CD". The second trim and upper-case pass is what gets validated, and
                    // the first-pass value is what SyncDialogTask receives.
                    String upperCase = obj5.toUpperCase(locale);
                    Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                    String upperCase2 = StringsKt.trim(upperCase).toString();
                    Intrinsics.checkNotNullExpressionValue(locale, "US");
                    String upperCase3 = upperCase2.toUpperCase(locale);
                    Intrinsics.checkNotNullExpressionValue(upperCase3, "toUpperCase(...)");
                    String error = null;
                    // If the pattern check fails, an inline message is shown and the dialog stays
                    // open and editable.
                    if (!FormPatterns.validator.validate(upperCase3)) {
                        error = "请输入网站购买口令（通常6位）";
                    }
                    TextView message = binding.message;
                    if (error != null) {
                        message.setText(error);
                        return;
                    }
                    message.setText("正在同步购买权益…");
                    // Dimming and disabling the button and making the dialog non-cancelable stop
                    // the user from resubmitting or dismissing it while the sync runs. The task
                    // receives the dialog and the binding.
                    textView.setEnabled(false);
                    textView.setAlpha(0.55f);
                    alertDialog = (AlertDialog) obj3;
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    MainActivity mainActivity = (MainActivity) obj;
                    LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(mainActivity);
                    EntrySource accountInfo = (EntrySource) obj2;
                    BuildersKt.launch(lifecycleScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SyncDialogTask(mainActivity, alertDialog, binding, accountInfo, upperCase, null));
                    return;
                }
                return;
            case 1:
                ActivityState activityState = (ActivityState) obj4;
                InfoDialog sheet = (InfoDialog) obj3;
                Product product = (Product) obj2;
                MainActivity mainActivity2 = (MainActivity) obj;
                // Takes a snapshot of the activity clock and removes the pay view's click listener
                // before the launch, so a second tap cannot start another loader.
                long requestGuard = mainActivity2.clock.millis;
                ((TextView) activityState.payload).setOnClickListener(null);
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity2), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PayMethodListLoader(mainActivity2, requestGuard, sheet, activityState, product).asCoroutine());
                return;
            default:
                TrackSelectionAdapter trackAdapter = (TrackSelectionAdapter) obj4;
                Player playerRef = (Player) obj3;
                BasePlayer basePlayer = (BasePlayer) playerRef;
                // Track changes are applied only when the player reports command 29 as available.
                // Otherwise the click does nothing and the popup stays open.
                if (basePlayer.isCommandAvailable(29)) {
                    Player player = (Player) basePlayer;
                    TrackSelectionParameters parameters = player.getTrackSelectionParameters();
                    TrackSelectionParameters.Builder builder = parameters.buildUpon();
                    TrackInformation trackInfo = (TrackInformation) obj2;
                    // The override selects exactly the one chosen index within the clicked group,
                    // and the track's type is then set as not disabled.
                    ImmutableList<Integer> trackIndices = ImmutableList.of(trackInfo.trackIndex);
                    TrackGroup trackGroup = (TrackGroup) obj;
                    builder.setOverrideForType(new TrackSelectionOverride(trackGroup, trackIndices));
                    builder.setTrackTypeDisabled(trackInfo.trackGroup.getType(), false);
                    player.setTrackSelectionParameters(builder.build());
                    String title = trackInfo.trackName;
                    // Only adapter mode 0 writes the chosen track's name into settings sub-text
                    // slot 1. Other modes leave the labels as they are.
                    switch (trackAdapter.mode) {
                        case 0:
                            trackAdapter.controlView.settingsAdapter.subTexts[1] = title;
                            break;
                        default:
                            break;
                    }
                    // The settings popup closes only after a selection has been applied.
                    trackAdapter.popupOwner.settingsWindow.dismiss();
                }
                return;
        }
    }
}
