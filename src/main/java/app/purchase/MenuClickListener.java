/*
 * Routes taps from many controls on the main activity to one action each, chosen by the index the
 * listener was built with. Most cases call a single MainActivity method, and several indexes share
 * an action. For example, 9, 11, 12 and 14 open the unlock dialog; 7, 13 and 15 share the current
 * video; 1, 18 and 19 open the share sheet. Cases 3, 10, 17 and 20 carry their own logic: toggling
 * fullscreen, confirming an update check, copying the account's display id, and opening the orders
 * screen scrolled to the top. Index 29 and any value not listed call loadTickets(false).
 */
package app.purchase;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;

import app.bootstrap.AccountInfo;
import app.bootstrap.Video;
import app.binding.MainBinding;
import org.vellevia.ds.Screen;
import org.vellevia.ds.MainActivity;

public final class MenuClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; it selects the case in onClick.
     */
    public final int index;
    public final MainActivity activity;

    public MenuClickListener(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String inviteCode = "";
        // Every share-sheet case passes MINE as the source.
        app.account.EntrySource shareSource = app.account.EntrySource.MINE;
        String inviteCodeRaw = null;
        MainActivity activity = this.activity;
        switch (index) {
            case 0:
                activity.showExchangeDialog();
                return;
            case 1:
                activity.showShareSheet(shareSource);
                return;
            case 2:
                activity.showScreen(Screen.HOME);
                return;
            case 3:
                // The same control leaves fullscreen when isFullscreen is true and enters it
                // otherwise.
                if (activity.isFullscreen) {
                    activity.setFullscreen(false);
                    return;
                } else {
                    activity.enterFullscreen();
                    return;
                }
            case 4:
                activity.showScreen(Screen.HOME);
                return;
            case 5:
                // Replays the current video with true; a tap with no current video does nothing.
                Video item = activity.currentItem;
                if (item != null) {
                    activity.playVideo(item, true);
                    return;
                }
                return;
            case 6:
                // Clearing relatedRetryAt lets the panel reload at once, with no wait.
                activity.relatedRetryAt = 0L;
                activity.loadRelated(false, null);
                return;
            case 7:
                activity.shareCurrentVideo();
                return;
            case 8:
                // The Mine screen is shown before owned playback is requested with null.
                activity.showScreen(Screen.MINE);
                activity.requestOwnedPlayback(null);
                return;
            case 9:
                activity.showUnlockDialog(false);
                return;
            case 10:
                // Cancel only dismisses the dialog; confirm hands off to DialogButtonListener in
                // mode 0.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity).setTitle("仅检查官方修复版本");
                builder.setMessage("快播线路连续启动失败。确认后只会临时使用系统网络检查并下载经过官方签名验证的安装包；账号、视频和业务接口仍不会直连。");
                DialogButtonListener updateDialogListener = new DialogButtonListener(activity, 0);
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确认检查", updateDialogListener);
                builder.create().show();
                return;
            case 11:
                activity.showUnlockDialog(false);
                return;
            case 12:
                activity.showUnlockDialog(false);
                return;
            case 13:
                activity.shareCurrentVideo();
                return;
            case 14:
                activity.showUnlockDialog(false);
                return;
            case 15:
                activity.shareCurrentVideo();
                return;
            case 16:
                activity.showExchangeDialog();
                return;
            case 17:
                // A missing account or a null displayId both become "", which counts as blank
                // below.
                AccountInfo info = activity.accountInfo;
                if (info != null) {
                    inviteCodeRaw = info.displayId;
                }
                if (inviteCodeRaw != null) {
                    inviteCode = inviteCodeRaw;
                }
                // Blank means empty or whitespace only; for example, "  " shows the wait toast and
                // copies nothing.
                if (kotlin.text.StringsKt.isBlank(inviteCode)) {
                    activity.showToast("快播号正在分配，请稍后再试");
                    return;
                }
                if (!kotlin.text.StringsKt.isBlank(inviteCode)) {
                    ((ClipboardManager) activity.getSystemService(ClipboardManager.class)).setPrimaryClip(ClipData.newPlainText("快播", inviteCode));
                    activity.showToast("快播号已复制");
                    return;
                }
                return;
            case 18:
                activity.showShareSheet(shareSource);
                return;
            case 19:
                activity.showShareSheet(shareSource);
                return;
            case 20:
                activity.showScreen(Screen.ORDERS);
                // showScreen has already run, so an unset binding throws after the screen switch.
                MainBinding mainBinding = activity.binding;
                if (mainBinding != null) {
                    // The scroll is reset before the reload so the refreshed list starts at the
                    // top.
                    mainBinding.ordersScroll.scrollTo(0, 0);
                    activity.loadOrders(true);
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            case 21:
                activity.submitSearch();
                return;
            case 22:
                activity.openEditor(null, null, "");
                return;
            case 23:
                activity.showScreen(Screen.MINE);
                return;
            case 24:
                activity.loadOrders(true);
                return;
            case 25:
                activity.loadOrders(true);
                return;
            case 26:
                activity.loadOrders(false);
                return;
            case 27:
                activity.showScreen(Screen.MINE);
                return;
            case 28:
                activity.loadTickets(true);
                return;
            default:
                // Covers index 29 and every other value not listed above.
                activity.loadTickets(false);
                return;
        }
    }
}
