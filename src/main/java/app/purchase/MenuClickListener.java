package app.purchase;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;

import app.bootstrap.AccountInfo;
import app.bootstrap.Video;
import app.binding.MainBinding;
import org.vellevia.ds.Screen;
import org.vellevia.ds.MainActivity;

/**
 * Click handler for many menu controls, picked by index; any index above 28 loads the next page
 * with false.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final int index;
    public final MainActivity activity;

    public MenuClickListener(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String inviteCode = "";
        app.account.EntrySource defaultTab = app.account.EntrySource.MINE;
        String inviteCodeRaw = null;
        MainActivity activity = this.activity;
        switch (index) {
            case 0:
                f2.k_2 companion = MainActivity.DS_INVITE_PATTERN;
                activity.showExchangeDialog();
                return;
            case 1:
                f2.k_2 companion2 = MainActivity.DS_INVITE_PATTERN;
                activity.showShareSheet(defaultTab);
                return;
            case 2:
                f2.k_2 companion3 = MainActivity.DS_INVITE_PATTERN;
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
                f2.k_2 companion4 = MainActivity.DS_INVITE_PATTERN;
                activity.showScreen(Screen.HOME);
                return;
            case 5:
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
                f2.k_2 companion6 = MainActivity.DS_INVITE_PATTERN;
                activity.shareCurrentVideo();
                return;
            case 8:
                f2.k_2 companion7 = MainActivity.DS_INVITE_PATTERN;
                activity.showScreen(Screen.MINE);
                activity.requestOwnedPlayback(null);
                return;
            case 9:
                f2.k_2 companion8 = MainActivity.DS_INVITE_PATTERN;
                activity.showUnlockDialog(false);
                return;
            case 10:
                f2.k_2 companion9 = MainActivity.DS_INVITE_PATTERN;
                activity.getClass();
                // Asks for confirmation before the update check; the dialog text says only the
                // system network is used temporarily.
                androidx.appcompat.app.AlertDialog.Builder message = new androidx.appcompat.app.AlertDialog.Builder(activity).setTitle("仅检查官方修复版本");
                message.setMessage("快播线路连续启动失败。确认后只会临时使用系统网络检查并下载经过官方签名验证的安装包；账号、视频和业务接口仍不会直连。");
                DialogButtonListener updateDialogListener = new DialogButtonListener(activity, 0);
                message.setNegativeButton("取消", null);
                message.setPositiveButton("确认检查", updateDialogListener);
                message.create().show();
                return;
            case 11:
                f2.k_2 companion10 = MainActivity.DS_INVITE_PATTERN;
                activity.showUnlockDialog(false);
                return;
            case 12:
                f2.k_2 companion11 = MainActivity.DS_INVITE_PATTERN;
                activity.showUnlockDialog(false);
                return;
            case 13:
                f2.k_2 companion12 = MainActivity.DS_INVITE_PATTERN;
                activity.shareCurrentVideo();
                return;
            case 14:
                f2.k_2 companion13 = MainActivity.DS_INVITE_PATTERN;
                activity.showUnlockDialog(false);
                return;
            case 15:
                f2.k_2 companion14 = MainActivity.DS_INVITE_PATTERN;
                activity.shareCurrentVideo();
                return;
            case 16:
                f2.k_2 companion15 = MainActivity.DS_INVITE_PATTERN;
                activity.showExchangeDialog();
                return;
            case 17:
                AccountInfo info = activity.accountInfo;
                if (info != null) {
                    inviteCodeRaw = info.displayId;
                }
                if (inviteCodeRaw != null) {
                    inviteCode = inviteCodeRaw;
                }
                // An empty invite code means none has been assigned yet, so a toast is shown and
                // nothing is copied.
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
                f2.k_2 companion17 = MainActivity.DS_INVITE_PATTERN;
                activity.showShareSheet(defaultTab);
                return;
            case 19:
                f2.k_2 companion18 = MainActivity.DS_INVITE_PATTERN;
                activity.showShareSheet(defaultTab);
                return;
            case 20:
                f2.k_2 companion19 = MainActivity.DS_INVITE_PATTERN;
                activity.getClass();
                activity.showScreen(Screen.ORDERS);
                MainBinding mainBinding = activity.binding;
                if (mainBinding != null) {
                    // The list is scrolled to the top before the first page is reloaded with true.
                    mainBinding.ordersScroll.scrollTo(0, 0);
                    activity.loadOrders(true);
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            case 21:
                f2.k_2 companion20 = MainActivity.DS_INVITE_PATTERN;
                activity.submitSearch();
                return;
            case 22:
                f2.k_2 companion21 = MainActivity.DS_INVITE_PATTERN;
                activity.openEditor(null, null, "");
                return;
            case 23:
                f2.k_2 companion22 = MainActivity.DS_INVITE_PATTERN;
                activity.showScreen(Screen.MINE);
                return;
            case 24:
                f2.k_2 companion23 = MainActivity.DS_INVITE_PATTERN;
                activity.loadOrders(true);
                return;
            case 25:
                f2.k_2 companion24 = MainActivity.DS_INVITE_PATTERN;
                activity.loadOrders(true);
                return;
            case 26:
                f2.k_2 companion25 = MainActivity.DS_INVITE_PATTERN;
                activity.loadOrders(false);
                return;
            case 27:
                f2.k_2 companion26 = MainActivity.DS_INVITE_PATTERN;
                activity.showScreen(Screen.MINE);
                return;
            case 28:
                f2.k_2 companion27 = MainActivity.DS_INVITE_PATTERN;
                activity.loadTickets(true);
                return;
            default:
                f2.k_2 companion28 = MainActivity.DS_INVITE_PATTERN;
                activity.loadTickets(false);
                return;
        }
    }
}
