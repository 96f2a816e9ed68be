/*
 * Click handler shared by several screens: the int kind picks the onClick branch, and target and
 * extra carry that branch's objects, cast on each click to the types the branch expects. Most
 * branches hand work to MainActivity, which owns the screen state. They open the share sheet from
 * a dialog, start or retry a payment, open a payment sheet whose pay methods load in a coroutine,
 * or open a complaint ticket. The default branch asks an adapter to retry a cover.
 */
package app.purchase;

import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;

import org.vellevia.ds.MainActivity;

import app.bootstrap.ComplaintTicket;
import app.bootstrap.Product;
import app.bootstrap.PlaybackSession;
import app.bootstrap.HistoryOrder;
import app.bootstrap.Video;
import kotlinx.coroutines.BuildersKt;
import app.cover.CoverListAdapter;
import app.binding.MainBinding;
import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.internal.Intrinsics;
import app.json.ActivityState;
import app.account.EntrySource;
import app.sheet.InfoDialog;
import androidx.viewbinding.ViewBindings;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import org.vellevia.ds.Screen;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the onClick branch; kinds 0 to 3 have their own cases and any other value falls to
     * the adapter retry.
     */
    public final int kind;
    /**
     * Per kind: 0 an AlertDialog, 1 a HistoryOrder, 2 a Product, 3 a ComplaintTicket, otherwise a
     * CoverListAdapter; a wrong type throws ClassCastException at click time.
     */
    public final Object target;
    /**
     * A MainActivity for kinds 0 to 3, and a Video for the default branch.
     */
    public final Object extra;

    public ActionClickListener(Object target, int kind, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Puts the activity in extra, which fits the casts of kinds 0 to 3; the argument order differs
     * from the other constructor.
     */
    public ActionClickListener(MainActivity mainActivity, Object target, int kind) {
        this.kind = kind;
        this.extra = mainActivity;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            // The dialog is dismissed before the share sheet opens with the paywall entry source.
            case 0:
                ((AlertDialog) this.target).dismiss();
                ((MainActivity) this.extra).showShareSheet(EntrySource.PAYWALL);
                return;
            case 1:
                HistoryOrder request = (HistoryOrder) this.target;
                // A videoId of zero or less is passed as null, e.g. 0 gives startPayment(null,
                // productType, ...) while 12 gives Integer 12.
                int orderId = request.videoId;
                ((MainActivity) this.extra).startPayment(orderId > 0 ? Integer.valueOf(orderId) : null, request.productType, "支付订单");
                return;
            case 2:
                MainActivity mainActivity = (MainActivity) this.extra;
                Video currentVideo = mainActivity.currentItem;
                if (currentVideo != null) {
                    // With an owned current item the payment sheet is built after the notice;
                    // without ownership only a pending PlaybackSession leads to a retry, and a
                    // null current item does nothing.
                    if (mainActivity.isOwned(currentVideo.id)) {
                        mainActivity.showOwnedNotice();
                        View inflate = mainActivity.getLayoutInflater().inflate(2131558448, null, false);
                        // id tracks the view being looked up, so a null lookup makes the exception
                        // below name that view's resource; e.g. a missing grid leaves id at the
                        // grid's ID.
                        int id = 2131362267;
                        TextView close = (TextView) ViewBindings.findChildViewById(inflate, 2131362267);
                        if (close != null) {
                            id = 2131362271;
                            GridLayout cards = (GridLayout) ViewBindings.findChildViewById(inflate, 2131362271);
                            if (cards != null) {
                                id = 2131362272;
                                TextView empty = (TextView) ViewBindings.findChildViewById(inflate, 2131362272);
                                if (empty != null) {
                                    id = 2131362273;
                                    TextView loading = (TextView) ViewBindings.findChildViewById(inflate, 2131362273);
                                    if (loading != null) {
                                        LinearLayout root = (LinearLayout) inflate;
                                        ActivityState activityState = new ActivityState(root, close, cards, empty, loading);
                                        InfoDialog infoDialog = new InfoDialog(mainActivity);
                                        infoDialog.setContentView(root);
                                        infoDialog.setCancelable(true);
                                        infoDialog.setCanceledOnTouchOutside(true);
                                        // Stored on the activity so ResetDialogListener can
                                        // dismiss this sheet later.
                                        mainActivity.actionSheet = infoDialog;
                                        Product product = (Product) this.target;
                                        String n;
                                        // Type "single" takes its label from a string resource,
                                        // other types use their own name; e.g. name A at price 9.9
                                        // shows "A · ¥" followed by formatDecimal(9.9).
                                        if (product.type.equals("single")) {
                                            n = mainActivity.getString(2131886241);
                                        } else {
                                            n = product.name;
                                        }
                                        Intrinsics.checkNotNull(n);
                                        loading.setText(n + " · ¥" + MainActivity.formatDecimal(product.price));
                                        close.setOnClickListener(new DismissClickListener(infoDialog, 1));
                                        infoDialog.setOnDismissListener(new DismissListener(mainActivity, infoDialog, 1));
                                        infoDialog.show();
                                        // The size is applied after show(); -2 is
                                        // ViewGroup.LayoutParams.WRAP_CONTENT for the height.
                                        Window window = infoDialog.getWindow();
                                        if (window != null) {
                                            window.setLayout(mainActivity.dialogWidth(620, 1.0f), -2);
                                        }
                                        // Cached pay methods render at once; an empty cache shows
                                        // a loading text in the empty view instead.
                                        if (!mainActivity.itemList.isEmpty()) {
                                            mainActivity.renderPayMethods(activityState, infoDialog, product, mainActivity.itemList);
                                        } else {
                                            empty.setVisibility(View.VISIBLE);
                                            empty.setText("正在读取支付方式…");
                                        }
                                        // This clock reading goes to LoadPayMethodsSuspend, which
                                        // is launched in the lifecycle scope even when cached
                                        // methods were already rendered.
                                        long millis = mainActivity.clock.millis;
                                        empty.setOnClickListener(null);
                                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadPayMethodsSuspend(mainActivity, millis, infoDialog, activityState, product, null));
                                        return;
                                    }
                                }
                            }
                        }
                        // Reached only when one of the four child views is missing from the
                        // inflated layout.
                        String resName = inflate.getResources().getResourceName(id);
                        String msg = "Missing required view with ID: ".concat(resName);
                        throw new NullPointerException(msg);
                    }
                    PlaybackSession paymentState = mainActivity.currentItem2;
                    // Retries only when a session exists and is still pending.
                    if (paymentState != null && paymentState.pending) {
                        mainActivity.retryPayment();
                        return;
                    }
                    return;
                }
                return;
            case 3:
                ComplaintTicket complaintTicket = (ComplaintTicket) this.target;
                MainActivity mainActivity2 = (MainActivity) this.extra;
                // Switching tickets clears the ticket messages, the older cursor and the reply text,
                // and scrolls to the top before the detail screen loads.
                mainActivity2.openTicket = complaintTicket;
                mainActivity2.ticketMessages.clear();
                mainActivity2.olderMessagesCursor = null;
                MainBinding mainBinding = mainActivity2.binding;
                // Reading binding before it is set throws UninitializedPropertyAccessException
                // naming binding.
                if (mainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                Editable editable = mainBinding.replyInput.getText();
                if (editable != null) {
                    editable.clear();
                }
                MainBinding mainBinding2 = mainActivity2.binding;
                if (mainBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                mainBinding2.ticketScroll.scrollTo(0, 0);
                // The screen switches before renderTicket, and loadTicketMessages(true) runs after
                // the list and cursor were reset.
                mainActivity2.showScreen(Screen.COMPLAINT_DETAIL);
                mainActivity2.renderTicket();
                mainActivity2.loadTicketMessages(true);
                return;
            default:
                ((CoverListAdapter) this.target).onRetry.invoke((Video) this.extra);
                return;
        }
    }
}
