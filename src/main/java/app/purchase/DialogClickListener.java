/*
 * Handles clicks for four dialog actions on MainActivity, chosen by mode. Modes 0 and 1 close an
 * InfoDialog and open the auth dialog for login or registration. Mode 2 builds a text-entry
 * AlertDialog from an inflated layout, wires its listeners, and stores it as the activity's
 * authDialog. Mode 3 starts a manual order query in the activity's lifecycle scope. The two Object
 * fields take different types depending on the mode.
 */
package app.purchase;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;
import app.account.EntrySource;
import app.bootstrap.HistoryOrder;
import app.binding.DialogBinding;
import app.sheet.InfoDialog;
import kotlin.jvm.internal.Intrinsics;
import androidx.appcompat.app.AlertDialog;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import androidx.viewbinding.ViewBindings;
import kotlin.coroutines.EmptyCoroutineContext;
import org.vellevia.ds.MainActivity;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    /**
     * In modes 0 to 2, target is an InfoDialog and arg is an EntrySource; in mode 3, target is a
     * HistoryOrder and arg is the query TextView. A mismatched pairing throws ClassCastException
     * only when the view is clicked.
     */
    public final Object arg;
    public final Object target;

    /**
     * Used for modes 0 to 2, whose casts match this constructor's InfoDialog and EntrySource
     * arguments.
     */
    public DialogClickListener(InfoDialog infoDialog, MainActivity mainActivity, EntrySource accountInfo, int mode) {
        this.mode = mode;
        this.target = infoDialog;
        this.activity = mainActivity;
        this.arg = accountInfo;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        Object arg = this.arg;
        Object target = this.target;
        switch (this.mode) {
            case 0:
                ((InfoDialog) target).dismiss();
                mainActivity.showAuthDialog(LoginMode.LOGIN, (EntrySource) arg);
                return;
            case 1:
                ((InfoDialog) target).dismiss();
                mainActivity.showAuthDialog(LoginMode.REGISTER, (EntrySource) arg);
                return;
            case 2:
                InfoDialog infoDialog = (InfoDialog) target;
                infoDialog.dismiss();
                MainActivity dialogOwner = this.activity;
                AlertDialog authDialog = dialogOwner.authDialog;
                // Any earlier auth dialog is dismissed before the new one replaces the activity's
                // reference further down.
                if (authDialog != null) {
                    authDialog.dismiss();
                }
                View root = dialogOwner.getLayoutInflater().inflate(2131558452, (ViewGroup) null, false);
                // viewId always holds the id of the child being looked up. If any lookup returns
                // null, control falls through to the exception, which then names that child; for
                // example, a missing edit text leaves viewId at 2131362502.
                int viewId = 2131362501;
                TextView cancelView = (TextView) ViewBindings.findChildViewById(root, viewId);
                if (cancelView != null) {
                    viewId = 2131362502;
                    EditText editText = (EditText) ViewBindings.findChildViewById(root, viewId);
                    if (editText != null) {
                        viewId = 2131362503;
                        TextView messageView = (TextView) ViewBindings.findChildViewById(root, viewId);
                        if (messageView != null) {
                            viewId = 2131362504;
                            TextView submitView = (TextView) ViewBindings.findChildViewById(root, viewId);
                            if (submitView != null) {
                                // The binding is created only after all four children have been
                                // found.
                                DialogBinding dialogBinding = new DialogBinding((LinearLayout) root, cancelView, editText, messageView, submitView);
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(dialogOwner).setView((LinearLayout) root);
                                AlertDialog dialog = alertDialogBuilder.create();
                                Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
                                // The activity keeps this dialog so a later mode 2 click can
                                // dismiss it before building a new one.
                                dialogOwner.authDialog = dialog;
                                cancelView.setOnClickListener(new DialogDismissClickListener(
                                    dialog, 0
                                ));
                                // Submitting gets the binding, the dialog, the activity and the
                                // EntrySource; the editor action handler gets only the binding;
                                // and the dismiss handler gets the activity and the dialog.
                                submitView.setOnClickListener(new ClickHandler(
                                    dialogBinding, dialog, dialogOwner, (EntrySource) arg, 0
                                ));
                                editText.setOnEditorActionListener(new EditorActionHandler2(0, dialogBinding));
                                dialog.setOnDismissListener(new DismissHandler(
                                    dialogOwner, dialog, 0
                                ));
                                dialog.show();
                                // Outside-touch cancelling and window setup happen after show().
                                // The background is made transparent, and the width comes from
                                // dialogWidth(520, 0.9f) with height -2, which is WRAP_CONTENT. If
                                // getWindow() returns null, this setup is skipped.
                                dialog.setCanceledOnTouchOutside(true);
                                Window window = dialog.getWindow();
                                if (window != null) {
                                    window.setBackgroundDrawableResource(android.R.color.transparent);
                                    window.setLayout(dialogOwner.dialogWidth(520, 0.9f), -2);
                                    return;
                                }
                                return;
                            }
                        }
                    }
                }
                throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(viewId)));
            default:
                String code = ((HistoryOrder) target).sessionId;
                // A null sessionId ends the click with the button left enabled and unchanged.
                if (code != null) {
                    // The clock reading is taken at click time and passed to ManualOrderQuery
                    // together with the button and its label from before the change; this listener
                    // never restores either.
                    long now = mainActivity.clock.millis;
                    TextView queryButton = (TextView) arg;
                    CharSequence originalText = queryButton.getText();
                    // Disabling the button before the launch stops further clicks from starting
                    // overlapping queries.
                    queryButton.setEnabled(false);
                    queryButton.setText("查询中…");
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ManualOrderQuery(mainActivity, now, queryButton, originalText, code, null));
                    return;
                }
                return;
        }
    }

    /**
     * Always uses mode 3, so every click goes to the default branch, which expects a HistoryOrder
     * target and a TextView arg.
     */
    public DialogClickListener(MainActivity mainActivity, HistoryOrder queryRequest, TextView textView) {
        this.mode = 3;
        this.activity = mainActivity;
        this.target = queryRequest;
        this.arg = textView;
    }
}
