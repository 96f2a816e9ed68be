/*
 * Tests points redemption for a single video and for a day pass, the share sheet with its invites
 * and plans, and the pending-redemption record that keeps an idempotency key across retries. Each
 * test runs against a StandInServer that it starts and stops. Setup connects an activity, takes
 * the owner and the account id from the device's installation, and sets accountInfo so the sheet
 * has an invite code. Tests seed points and share activity through server.points and act through
 * shareViews or the Mine screen. They then compare the wallet's points and charge count to show
 * that a retried redemption is charged only once.
 */
package app.purchase

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.bootstrap.AccountInfo
import app.bootstrap.ApiClient
import app.bootstrap.PendingRedemptionCodec
import app.bootstrap.PendingRedemptionStore
import app.bootstrap.Video
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.vellevia.ds.MainActivity
import org.vellevia.ds.Screen
import standin.host.HostPlugin
import standin.server.StandInServer
import testing.connectedMainActivity
import testing.homeCard
import testing.openPaidVideoWithItsPreviewUsed
import testing.onWorker
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class PointsAndShareTest {
    private lateinit var server: StandInServer
    private lateinit var activity: MainActivity
    private lateinit var owner: String
    private lateinit var accountId: String

    @Before
    fun connect() {
        server = StandInServer.start()
        activity = connectedMainActivity()
        // owner addresses the server's wallet; accountId keys the pending redemption records,
        // which reject a value such as "short".
        val installation = server.store.installationOfDevice(HostPlugin.ANDROID_ID)
        owner = installation.owner()
        accountId = installation.id
        // The account area's profile: the signed-in account with its invite code.
        activity.accountInfo = AccountInfo(accountId, "10001", null, false, 0)
    }

    @After
    fun stopServer() {
        StandInServer.stop()
    }

    @Test
    fun redeemsTheCurrentVideoWithGivenPointsAndItsRetryIsNotChargedTwice() {
        activity.currentItem = Video(7, "影片七", "", "01:00", 60, 0)
        activity.showScreen(Screen.PLAYER)
        activity.showShareSheet(Screen.PLAYER) // the entry source: any of the source enum's values
        val views = activity.shareViews!!
        // The share button is enabled once the sheet has finished loading.
        waitFor { views.shareButton.isEnabled }
        views.exchangeButton.performClick()
        // With 0 points the exchange is refused.
        assertEquals("积分不足，可分享好友赚积分", ShadowToast.getTextOfLatestToast())

        // The first attempt reached the server but its answer was lost: the record and its key stay.
        server.points.grantPoints(owner, 2)
        // Creates and stores the pending record for account, type single, video 7 and cost 1, then
        // sends its key directly: the server charges 1 point, taking the balance from 2 to 1.
        val pending = PendingRedemptionStore.getOrCreate(activity.redemptionStore.value, accountId, "single", 7, 1)
        val body = JSONObject().put("videoId", 7).put("expectedCost", 1).put("idempotencyKey", pending.idempotencyKey)
        onWorker { ApiClient.postJson(activity.userState.api, "/v1/points/redeem-video", body) }
        assertEquals(1, server.store.owner(owner).points)

        activity.handleShareAction(views) // reloads the sheet: the balance now shows 1 point
        waitFor { views.pointsText.text.startsWith("我的积分：1") }
        views.exchangeButton.performClick()
        // controlsVisible is set by the tap and cleared when the redemption finishes, so waiting
        // for it to clear waits for the request.
        assertTrue(activity.controlsVisible)
        waitFor { !activity.controlsVisible }
        assertEquals("兑换成功，本片已解锁", ShadowToast.getTextOfLatestToast())
        val wallet = server.store.owner(owner)
        // The app's retry sent the stored key, so the server replayed the earlier result: the
        // balance stays 1 and there is still 1 charge.
        assertEquals(1, wallet.points)
        assertEquals(1, wallet.charges)
        assertTrue(wallet.videos.containsKey(7))
        assertEquals(1, activity.accountInfo!!.points)
        // A finished redemption removes its stored record.
        assertTrue(activity.redemptionStore.value.prefs.all.isEmpty())
        // The video is now owned, so there is nothing left to exchange.
        assertEquals(View.GONE, views.exchangeButton.visibility)
    }

    @Test
    fun aVideoUnlockedWithOnePointOpensWithoutThePaywall() {
        server.points.grantPoints(owner, 1)
        activity.binding.commentText.performClick() // 我的 shows the points balance
        // Waits for the Mine screen to show the granted point before opening the video.
        waitFor { activity.binding.scoreText.text.toString() == "积分：1" }
        val video = openPaidVideoWithItsPreviewUsed(activity, server)
        assertEquals("可试看 0 秒，购买后观看完整影片", activity.binding.timestampText.text.toString())

        activity.binding.summaryText.performClick() // the paywall's sheet: exchange 1 point for the video
        val views = activity.shareViews!!
        waitFor { views.shareButton.isEnabled }
        views.exchangeButton.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "兑换成功，本片已解锁" }
        // The sheet is closed before leaving the player.
        activity.shareSheet!!.cancel()

        activity.binding.likeText.performClick() // 首页, and the video's card again
        homeCard(activity, video.id).performClick()
        waitFor { activity.currentItem2?.video?.id == video.id }
        // Opened again, the video is entitled, the note changes and the paywall link is hidden.
        assertTrue(activity.currentItem2!!.entitled)
        assertEquals("已购买，可完整观看", activity.binding.timestampText.text.toString())
        assertEquals(View.GONE, activity.binding.summaryText.visibility)
    }

    @Test
    fun aDayPassWithTooFewPointsIsRefusedAndItsRetryKeepsTheKey() {
        // The day pass costs 5 points and the balance is 3, so the first attempt is refused.
        server.points.setDayPassPoints(5)
        server.points.grantPoints(owner, 3)
        confirmDayPass()
        assertEquals("积分：3", activity.binding.scoreText.text.toString()) // 我的 shows the balance the dialog read
        // hasSession drops when the redemption request has ended.
        waitFor { !activity.hasSession }
        assertEquals("积分不足，可分享好友赚积分", ShadowToast.getTextOfLatestToast())
        assertEquals(3, server.store.owner(owner).points)
        // The refused attempt keeps its record, the only entry in the store, and the button is
        // usable again.
        val kept = activity.redemptionStore.value.prefs.all.values.single() as String
        assertTrue(activity.binding.redeemButton.isEnabled)

        // 3 + 2 = 5 points, enough for the pass: the balance goes to 0 with one charge, and access
        // runs past the current time in seconds.
        server.points.grantPoints(owner, 2)
        confirmDayPass()
        waitFor { !activity.hasSession }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("兑换成功，全站畅看至"))
        val wallet = server.store.owner(owner)
        assertEquals(0, wallet.points)
        assertEquals(1, wallet.charges)
        assertTrue(wallet.accessUntil > System.currentTimeMillis() / 1000)
        assertTrue(activity.redemptionStore.value.prefs.all.isEmpty())
        // The key that was sent is the one the refused attempt kept: replaying it charges nothing.
        val key = PendingRedemptionCodec.parse(kept).idempotencyKey
        // Sending the kept key again is marked replayed and adds no charge.
        val replay = onWorker {
            ApiClient.postJson(activity.userState.api, "/v1/points/redeem-day", JSONObject().put("expectedCost", 5).put("idempotencyKey", key))
        }
        assertTrue(replay.getBoolean("replayed"))
        assertEquals(1, server.store.owner(owner).charges)
    }

    @Test
    fun theShareSheetLoadsTheShareAndInvitesAndSharesTheLink() {
        activity.currentItem = Video(9, "影片九", "", "01:00", 60, 0)
        activity.showScreen(Screen.PLAYER)
        activity.showShareSheet(Screen.PLAYER)
        val views = activity.shareViews!!
        waitFor { views.shareButton.isEnabled }
        val share = activity.loadedShare!!
        assertEquals(9, share.videoId)
        assertTrue(views.linkText.text.contains(share.shareUrl))
        // The invite line uses the code "10001" set in accountInfo during setup.
        assertEquals("我的快播号：10001", views.inviteText.text.toString())

        // 3 valid visits and 1 install are recorded on the share; the reloaded line shows 1 point
        // earned.
        repeat(3) { server.points.visit(share.shareId) }
        server.points.install(share.shareId)
        activity.handleShareAction(views) // reloads: the known share through GET /v1/shares/{id}
        waitFor { views.pointsText.text.contains("邀请安装 1") }
        assertEquals("我的积分：1　有效访问 3　邀请安装 1", views.pointsText.text.toString())
        assertTrue(views.linkText.text.contains("有效访问 3 次，已得 1 积分"))
        // The reload keeps the same share rather than creating one.
        assertEquals(share.shareId, activity.loadedShare!!.shareId)

        views.shareButton.performClick()
        // The share button starts a chooser; the intent that was sent sits in its EXTRA_INTENT.
        val sent = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The text is the video line, a newline, then the share URL.
        assertEquals("邀请你一起看影片 #9\n" + share.shareUrl, sent.getStringExtra(Intent.EXTRA_TEXT))

        // From the Mine screen the sheet has no video: it shares the invite code.
        activity.showScreen(Screen.MINE)
        activity.showShareSheet(Screen.MINE)
        val mine = activity.shareViews!!
        waitFor { mine.shareButton.isEnabled }
        // Without a video there is nothing to exchange, so only the invite text is shared.
        assertEquals(View.GONE, mine.exchangeButton.visibility)
        mine.shareButton.performClick()
        val invite = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("我的快播号：10001", invite.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theSheetOffersThePlansAndPollsItsShareUntilTheVideoUnlocks() {
        activity.currentItem = Video(9, "影片九", "", "01:00", 60, 0)
        activity.showScreen(Screen.PLAYER)
        activity.showShareSheet(Screen.PLAYER)
        val views = activity.shareViews!!
        // The sheet is ready once the share has loaded and all 3 plan cards are laid out;
        // activity.items holds the same 3 plans.
        waitFor { views.shareButton.isEnabled && views.plansLayout.childCount == 3 }
        assertEquals("单片购买 · ¥9.9", (views.plansLayout.getChildAt(0) as TextView).text.toString())
        assertEquals(3, activity.items.size)
        // A plan's card opens its pay sheet (ActionClickListener 2, PurchaseFlowTest follows it).
        assertTrue(views.plansLayout.getChildAt(0).hasOnClickListeners())

        // The video is unlocked for the account (as enough share visits would): the poll sees it within 3 s.
        val wallet = server.store.owner(owner)
        // The grant is made on the server only; the app finds out through its share poll.
        wallet.grant(9, "points")
        // Polls every 500 ms until the poll clears pendingRoomId, which it does when it sees the
        // unlock.
        waitFor(step = 500) { activity.pendingRoomId == null }
        assertEquals("当前影片已免费解锁", ShadowToast.getTextOfLatestToast())
        // The unlock closes the sheet and leaves the player screen in place.
        assertFalse(activity.shareSheet?.isShowing == true)
        assertEquals(Screen.PLAYER, activity.currentScreen)
    }

    @Test
    fun theStoredRecordIsReadBackAndAnswersAreCheckedAgainstTheRequest() {
        val store = activity.redemptionStore.value
        val first = PendingRedemptionStore.getOrCreate(store, accountId, "single", 7, 1)
        // A second store instance reads the same record back, so the key survives a new
        // PendingRedemptionStore.
        val again = PendingRedemptionStore.getOrCreate(PendingRedemptionStore(activity), accountId, "single", 7, 1)
        assertEquals(first, again)
        // The stored string parses back to the same record.
        assertEquals(first, PendingRedemptionCodec.parse(store.prefs.all.values.single() as String))
        // A different type and cost gets its own key.
        assertNotEquals(first.idempotencyKey, PendingRedemptionStore.getOrCreate(store, accountId, "day", null, 5).idempotencyKey)
        store.remove(first)
        // After remove, the next getOrCreate makes a new key instead of reusing the old one.
        assertNotEquals(first.idempotencyKey, PendingRedemptionStore.getOrCreate(store, accountId, "single", 7, 1).idempotencyKey)
        assertThrows(IllegalArgumentException::class.java) { PendingRedemptionStore.getOrCreate(store, "short", "single", 7, 1) }

        // The answer is checked against the request: the same type and video id parse, and its
        // points are read; a different video or type throws IllegalStateException.
        val answer = JSONObject().put("type", "single").put("videoId", 7).put("spentPoints", 1).put("points", 0)
        assertEquals(0, ApiClient.parseRedemption(answer, "single", 7, 1).points)
        assertThrows(IllegalStateException::class.java) { ApiClient.parseRedemption(answer, "single", 8, 1) }
        assertThrows(IllegalStateException::class.java) { ApiClient.parseRedemption(answer, "day", null, 1) }
    }

    private fun confirmDayPass() {
        // Kept so the wait below can tell a new dialog from one shown earlier.
        val before = ShadowDialog.getLatestDialog()
        activity.binding.redeemButton.performClick() // 我的's 积分兑换 (MenuClickListener 0)
        waitFor { ShadowDialog.getLatestDialog() !== before }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the dialog hands the click on through its handler
    }
}
