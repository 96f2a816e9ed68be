/*
 * Sends clicks from many views of the main activity to one of its actions, chosen by the actionId
 * fixed at construction. Most cases call straight into MainActivity. Cases that read typed text
 * first check it, then disable the tapped button and hand the work to a coroutine on the
 * activity's lifecycle scope, which is cancelled when the activity is destroyed. Several cases
 * read binding and stop with an uninitialized-property error if it was never set.
 */
package app.purchase;

import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;
import app.cover.CoverListAdapter;
import app.binding.MainBinding;
import app.bootstrap.ComplaintTicket;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import org.vellevia.ds.Screen;
import org.vellevia.ds.MainActivity;
import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;

public final class MainActionClickListener implements View.OnClickListener {
    public final int actionId;
    public final MainActivity activity;

    public MainActionClickListener(MainActivity mainActivity, int actionId) {
        this.actionId = actionId;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        // Ids 0 to 16 have their own case. Any other id, negatives included, falls through to the
        // clipboard invite.
        switch (this.actionId) {
            case 0: {
                // Ids 0, 1, 3, 4 and 5 each open the feedback form preset to a different category
                // label.
                mainActivity.openFeedbackCategory("播放问题");
                return;
            }
            case 1: {
                mainActivity.openFeedbackCategory("支付订单");
                return;
            }
            case 2: {
                final MainBinding mainBinding = mainActivity.binding;
                if (mainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                Editable text = mainBinding.searchInput.getText();
                if (text != null) {
                    text.clear();
                }
                // The stored searchText is reset along with the field, so the two agree before the
                // home list is refreshed.
                mainActivity.searchText = "";
                // The keyboard is hidden through the focused view's window token. With nothing
                // focused this step is skipped and only the list is reset.
                View currentFocus = mainActivity.getCurrentFocus();
                if (currentFocus != null) {
                    mainActivity.getSystemService(InputMethodManager.class)
                            .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    currentFocus.clearFocus();
                }
                // Expands the app bar without animation and jumps to the top before reloading the
                // home list.
                mainBinding.appBar.setExpanded(true, false);
                mainBinding.homeList.scrollToPosition(0);
                mainActivity.refreshHome(true, null);
                return;
            }
            case 3: {
                mainActivity.openFeedbackCategory("账号登录");
                return;
            }
            case 4: {
                mainActivity.openFeedbackCategory("功能建议");
                return;
            }
            case 5: {
                mainActivity.openFeedbackCategory("其他问题");
                return;
            }
            case 6: {
                final MainBinding mainBinding = mainActivity.binding;
                if (mainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                String raw;
                String description;
                Editable text = mainBinding.feedbackInput.getText();
                // Null text falls back to an empty string, so the length check below rejects it
                // like any other too-short input.
                if (text == null || (raw = text.toString()) == null || (description = StringsKt.trim((CharSequence) raw).toString()) == null) {
                    description = "";
                }
                // Length is counted after trimming: "  abcd  " becomes "abcd", length 4, which
                // shows the hint and puts focus back on the field.
                if (description.length() < 5) {
                    mainActivity.showToast("请至少填写 5 个字的问题描述");
                    mainBinding.feedbackInput.requestFocus();
                    return;
                }
                final TextView textView = mainBinding.feedbackSubmitButton;
                // The click time is taken before the button changes and is passed to
                // FeedbackSubmitter with the button and the trimmed text.
                long time = mainActivity.clock.millis;
                // A disabled view delivers no clicks, so repeat taps start no second submission
                // until the button is enabled again.
                textView.setEnabled(false);
                textView.setText("提交中…");
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FeedbackSubmitter(mainActivity, time, textView, description, null));
                return;
            }
            case 7: {
                mainActivity.showScreen(Screen.COMPLAINTS);
                return;
            }
            case 8: {
                mainActivity.loadTicketMessages(false);
                return;
            }
            case 9: {
                final ComplaintTicket complaintTicket = mainActivity.openTicket;
                // With no open ticket the tap does nothing.
                if (complaintTicket != null) {
                    final MainBinding mainBinding = mainActivity.binding;
                    if (mainBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    String raw;
                    String reply;
                    Editable text = mainBinding.replyInput.getText();
                    if (text == null || (raw = text.toString()) == null || (reply = StringsKt.trim((CharSequence) raw).toString()) == null) {
                        reply = "";
                    }
                    // reply is already trimmed, so this rejects both empty and whitespace-only
                    // input.
                    if (StringsKt.isBlank(reply)) {
                        mainActivity.showToast("请输入回复内容");
                        return;
                    }
                    final TextView textView = mainBinding.replySendButton;
                    long time = mainActivity.clock.millis;
                    // Same pattern as feedback: disable and relabel the button, then launch
                    // ReplySender with the ticket, the trimmed reply and the click time.
                    textView.setEnabled(false);
                    textView.setText("发送中…");
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ReplySender(mainActivity, time, textView, complaintTicket, reply, null));
                    return;
                }
                return;
            }
            case 10: {
                // Starts an update check on the lifecycle scope, with no checks of its own first.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CheckUpdate(mainActivity, true, null));
                return;
            }
            case 11: {
                Screen screen = mainActivity.currentScreen;
                Screen home = Screen.HOME;
                // Read before showScreen switches to home, so it tells whether the tap came from
                // the home screen. Only then is the list reloaded; otherwise the tap just switches
                // screens and scrolls to the top.
                boolean wasHome = screen == home;
                mainActivity.showScreen(home);
                final MainBinding mainBinding = mainActivity.binding;
                if (mainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                mainBinding.appBar.setExpanded(true, false);
                mainBinding.homeList.scrollToPosition(0);
                if (wasHome) {
                    mainActivity.refreshHome(true, null);
                    return;
                }
                return;
            }
            case 12: {
                // Unlike id 11, this path always reloads the home list.
                mainActivity.showScreen(Screen.HOME);
                final MainBinding mainBinding = mainActivity.binding;
                if (mainBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                mainBinding.appBar.setExpanded(true, false);
                mainBinding.homeList.scrollToPosition(0);
                mainActivity.refreshHome(true, null);
                return;
            }
            case 13: {
                CoverListAdapter coverListAdapter = mainActivity.purchasedAdapter;
                // Decided before the screen switch: a reload starts only when the adapter exists,
                // holds no items and no load is running. An empty list that is already loading is
                // therefore not requested twice.
                boolean needsRefresh = coverListAdapter != null && coverListAdapter.items.size() == 0 && !mainActivity.purchasedLoading;
                mainActivity.showScreen(Screen.PURCHASED);
                if (needsRefresh) {
                    MainActivity.refreshSafely$default(mainActivity, true, null, null, false, 14);
                    return;
                }
                return;
            }
            case 14: {
                // Switches to the account screen and reloads account data on every tap.
                mainActivity.showScreen(Screen.MINE);
                mainActivity.loadAccount(null);
                return;
            }
            case 15: {
                // Branches on the position of pageSource in its enum. Position 1 refreshes, 0 does
                // nothing, 2 opens the share sheet tagged MINE, and any other position throws
                // NoWhenBranchMatchedException.
                int ordinal = mainActivity.pageSource.ordinal();
                if (ordinal == 1) {
                    MainActivity.refreshSafely$default(mainActivity, true, null, null, false, 14);
                } else if (ordinal != 0) {
                    if (ordinal != 2) {
                        throw new NoWhenBranchMatchedException();
                    }
                    mainActivity.showShareSheet(app.account.EntrySource.MINE);
                }
                return;
            }
            case 16:
                // The flag is flipped first so renderCategories draws the new expanded or
                // collapsed state.
                mainActivity.categoriesExpanded = !mainActivity.categoriesExpanded;
                mainActivity.renderCategories();
                return;
            default: {
                mainActivity.showClipboardInvite();
                return;
            }
        }
    }
}
