/*
 * Handles taps on two kinds of form, chosen by mode: mode 0 is the pay button of a purchase sheet,
 * and any other mode is the submit button of the login or register form. The four Object fields
 * are cast according to mode. In mode 0, extra is the InfoDialog, holder the ActivityState views,
 * payload the Product and dialog the PayChannel. Otherwise, payload is the AuthFormViews, dialog
 * the AlertDialog, holder the LoginMode and extra the EntrySource. Each path locks its UI before
 * launching a task on the activity's lifecycle scope, and it returns without side effects when a
 * precondition fails.
 */
package app.purchase;

import android.text.Editable;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import app.account.EntrySource;
import app.auth.FormPatterns;
import app.bootstrap.PayChannel;
import app.bootstrap.Product;
import app.bootstrap.PlaybackSession;
import app.bootstrap.Video;
import app.json.ActivityState;
import app.binding.AuthFormViews;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import org.vellevia.ds.MainActivity;

public final class FormSubmitListener implements View.OnClickListener {
    /**
     * 0 selects the payment path; every other value selects the auth form path.
     */
    public final int mode;
    public final MainActivity activity;
    /**
     * These untyped slots are shared by both modes, and their meaning depends on the casts in
     * onClick.
     */
    public final Object payload;
    public final Object dialog;
    public final Object holder;
    public final Object extra;

    public FormSubmitListener(MainActivity activity, Object payload, Object dialog, Object holder, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
        this.dialog = dialog;
        this.holder = holder;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        Object extra = this.extra;
        Object dialog = this.dialog;
        Object holder = this.holder;
        Object payload = this.payload;
        switch (mode) {
            case 0:
                MainActivity activity2 = this.activity;
                Video video = activity2.currentItem;
                // Without a current video there is nothing to pay for.
                if (video == null) {
                    return;
                }
                // autoPlay is set below when a payment starts, so while it is true a repeated tap
                // skips launching and only reaches the retry check.
                if (!activity2.autoPlay) {
                    app.sheet.InfoDialog actionSheet = activity2.actionSheet;
                    app.sheet.InfoDialog infoDialog = (app.sheet.InfoDialog) extra;
                    // The identity comparison means only the sheet the activity currently holds as
                    // actionSheet can start a payment; a stale sheet falls through.
                    if (actionSheet == infoDialog) {
                        int i = video.id;
                        if (activity2.canStartPayment(i)) {
                            // The clock time is captured before the launch and handed to the task.
                            long timeMillis = activity2.clock.millis;
                            activity2.autoPlay = true;
                            // The sheet cannot be dismissed while the request runs.
                            infoDialog.setCancelable(false);
                            infoDialog.setCanceledOnTouchOutside(false);
                            ActivityState innerBinding = (ActivityState) holder;
                            TextView statusText = (TextView) innerBinding.statusText;
                            statusText.setVisibility(0);
                            statusText.setText("加载中…");
                            TextView payButton = (TextView) innerBinding.payButton;
                            payButton.setEnabled(false);
                            GridLayout gridLayout = (GridLayout) innerBinding.optionGrid;
                            int childCount = gridLayout.getChildCount();
                            // Every option in the grid is disabled so the plan or channel cannot
                            // change mid-request.
                            for (int j = 0; j < childCount; j++) {
                                View child = gridLayout.getChildAt(j);
                                child.setEnabled(false);
                            }
                            // Dispatched (not run at once): the task compares its job with downloadJob, so the
                            // assignment must come first even when the answer arrives before the launch returns.
                            activity2.downloadJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity2), kotlinx.coroutines.Dispatchers.getMain(), CoroutineStart.DEFAULT, new PaymentLaunchTask(activity2, i, timeMillis, infoDialog, innerBinding, (Product) payload, (PayChannel) dialog, null));
                            return;
                        }
                    }
                }
                // When no payment was launched, a current playback session marked retryable
                // triggers retryPayment; otherwise the tap does nothing.
                PlaybackSession ps = activity2.currentItem2;
                if (ps != null && ps.retryable) {
                    activity2.retryPayment();
                    return;
                }
                return;
            default:
                MainActivity activity3 = this.activity;
                AuthFormViews views = (AuthFormViews) payload;
                TextView textView = views.submitButton;
                // The button is disabled below once a request starts, so further taps are ignored
                // until it is enabled again.
                if (!textView.isEnabled()) {
                    return;
                }
                Editable phoneEditable = views.phoneInput.getText();
                // A null Editable becomes an empty string before trim is applied to the phone
                // text.
                String phoneRaw = StringsKt.trim(phoneEditable != null ? phoneEditable.toString() : null == null ? "" : null).toString();
                Editable passwordEditable = views.passwordInput.getText();
                // Unlike the phone, the password and confirmation are not trimmed, so spaces count
                // toward the length and must match exactly.
                String passwordRaw = passwordEditable != null ? passwordEditable.toString() : null;
                if (passwordRaw == null) {
                    passwordRaw = "";
                }
                Editable confirmEditable = views.confirmInput.getText();
                String confirmRaw = confirmEditable != null ? confirmEditable.toString() : null;
                if (confirmRaw == null) {
                    confirmRaw = "";
                }
                Intrinsics.checkNotNullParameter(phoneRaw, "value");
                // The first failing check wins, in this order: phone pattern, password length,
                // password content, then confirmation match.
                String errorMessage = FormPatterns.PHONE_PATTERN.matches(StringsKt.trim(phoneRaw).toString()) ? null : "请输入正确的11位手机号";
                LoginMode loginMode = (LoginMode) holder;
                LoginMode register = LoginMode.REGISTER;
                if (errorMessage == null) {
                    int length = passwordRaw.length();
                    // Lengths 8 to 64 inclusive pass; 7 and 65 both give the length message.
                    if (8 <= length && length < 65) {
                        // Reject passwords made only of whitespace or containing control characters
                        String password = passwordRaw;
                        boolean allWhitespace = true;
                        // For example, eight spaces leave allWhitespace true; an empty password
                        // cannot get here because of the length check.
                        for (int j = 0; j < password.length(); j++) {
                            if (!CharsKt.isWhitespace(password.charAt(j))) {
                                allWhitespace = false;
                                break;
                            }
                        }
                        if (allWhitespace) {
                            errorMessage = "密码不能全为空格或包含控制字符";
                        } else {
                            String password2 = passwordRaw;
                            boolean hasControl = false;
                            // isISOControl matches U+0000–U+001F and U+007F–U+009F, so
                            // "abc\tdefgh" is rejected even though it is not all whitespace.
                            for (int j = 0; j < password2.length(); j++) {
                                if (Character.isISOControl(password2.charAt(j))) {
                                    hasControl = true;
                                    break;
                                }
                            }
                            if (hasControl) {
                                errorMessage = "密码不能全为空格或包含控制字符";
                            } else {
                                errorMessage = null;
                            }
                        }
                    } else {
                        errorMessage = "密码需为8至64位";
                    }
                    if (errorMessage == null) {
                        // The confirmation is compared only in REGISTER mode; a login ignores
                        // confirmInput.
                        if (loginMode != register) {
                            errorMessage = null;
                        } else {
                            if (!passwordRaw.equals(confirmRaw)) {
                                errorMessage = "两次输入的密码不一致";
                            } else {
                                errorMessage = null;
                            }
                        }
                    }
                }
                TextView messageText = views.messageView;
                // An error only updates messageView, leaving the form editable and the dialog
                // open.
                if (errorMessage != null) {
                    messageText.setText(errorMessage);
                    return;
                } else {
                    // Before the launch, the button is disabled and dimmed and the dialog is made
                    // non-cancelable, so the request cannot be repeated or abandoned by a tap.
                    messageText.setText(loginMode == register ? "正在绑定…" : "正在登录…");
                    textView.setEnabled(false);
                    textView.setAlpha(0.55f);
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    // The trimmed phone and the untrimmed password go to AccountLoginTask;
                    // EmptyCoroutineContext adds nothing, so the lifecycle scope's own dispatcher
                    // applies.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity3), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new AccountLoginTask(activity3, alertDialog, views, loginMode, (EntrySource) extra, phoneRaw, passwordRaw).asCoroutine());
                    return;
                }
        }
    }
}
