/*
 * Exercises the app's update path against StandInServer's update routes. Tests publish a release
 * on server.update, trigger a check or an install on a connected MainActivity, and wait until
 * updateDownloadJob is null before reading toasts, dialogs and started intents. Installs go
 * through download with resume, digest and signer checks, the unknown-sources permission and a
 * FileProvider install intent. The last test calls UpdateManifestVerifier directly, breaking one
 * manifest rule at a time and expecting that rule's exact message.
 */
package app.update

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.SigningInfo
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.purchase.CheckUpdate
import app.purchase.RepairVersionCheckTask
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.vellevia.ds.MainActivity
import standin.server.StandInServer
import standin.server.UpdateRoutes
import testing.connectedMainActivity
import testing.waitFor
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.start()
    }

    @After
    fun stopServer() {
        StandInServer.stop()
    }

    @Test
    fun theManualCheckAnswersFailedUpToDateOrAvailable() {
        val activity = connectedActivity()
        // Nothing is published yet, so the check reports failure.
        checkManually(activity)
        assertEquals("检查更新失败，请稍后重试", ShadowToast.getTextOfLatestToast())
        // A release with versionCode 1 is answered with "up to date".
        server.update.publish(1, "1.0", UpdateRoutes.standInApk())
        checkManually(activity)
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
        // The published release has versionCode 2, which is offered in a dialog.
        server.update.publishStandInApk()
        checkManually(activity)
        assertEquals(2L, activity.offeredRelease!!.versionCode)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theRepairCheckOnTheFailureScreenOffersTheReleaseOverThePhysicalNetwork() {
        // The server is stopped before the activity starts, so startup fails and the error overlay
        // appears.
        StandInServer.stop()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor(45_000) { activity.binding.errorOverlay.visibility == View.VISIBLE }
        server = StandInServer.start()
        server.update.publishStandInApk()
        // Runs the repair check as a coroutine on the activity's scope after the server is back
        // with a release.
        activity.lifecycleScope.launch(block = RepairVersionCheckTask(activity, null).asCoroutine())
        waitFor(45_000) { activity.repairUpdateManager != null }
        assertEquals("1.1", activity.offeredRelease!!.versionName)
        // The failure status text stays on screen while the release is offered.
        assertEquals("启动失败，请重试", activity.binding.statusText.text.toString())
    }

    @Test
    fun anInterruptedDownloadResumesAndTheVerifiedApkGoesToTheInstallerOnceAllowed() {
        val activity = connectedActivity()
        // Without this, the signer check would refuse the download, as the second half of
        // aWrongHashOrSignerIsRefused shows.
        trustTheStandInSigner()
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)
        server.update.publishStandInApk()
        // The next APK response is cut after 3000 bytes, so the first install fails with a
        // download error.
        server.update.interruptNextApkAfter = 3000
        val info = available(activity)

        activity.installUpdate(activity.updateManager, info)
        waitFor(45_000) { activity.updateDownloadJob == null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("更新下载失败"))

        activity.installUpdate(activity.updateManager, info)
        waitFor(45_000) { activity.updateDownloadJob == null }
        // The first request has no Range header; the retry asks for "bytes=3000-", resuming after
        // the bytes already received.
        assertEquals(listOf(null, "bytes=3000-"), server.update.apkRanges)
        val settings = shadowOf(activity).nextStartedActivity
        // Installs from unknown sources are not allowed, so the verified file waits while the
        // settings screen is opened.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)

        // Still not allowed: a message; allowed: the cached verified APK is installed with no new download.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null)
        // A cancelled settings result only shows this message, and the file stays cached in
        // downloadedPackage.
        assertEquals(activity.getString(2131886476), ShadowToast.getTextOfLatestToast())
        // applyUpdate asks for the permission again; its new settings intent is the one answered
        // with RESULT_OK below.
        activity.applyUpdate(activity.downloadedPackage!!)
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, null)
        waitFor(45_000) { shadowOf(activity).peekNextStartedActivity() != null }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is shared through the app's FileProvider under updates/, with read permission
        // granted to the installer.
        assertEquals("content://org.vellevia.ds.fileprovider/updates/kuaibo-1.1.apk", install.data.toString())
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Still two APK requests: the install used the cached file.
        assertEquals(2, server.update.apkRanges.size)
    }

    @Test
    fun aWrongHashOrSignerIsRefused() {
        val activity = connectedActivity()
        // The published digest no longer matches the file, so the download is refused before any
        // signer check.
        server.update.publishStandInApk().sha256 = "0".repeat(64)
        activity.installUpdate(activity.updateManager, available(activity))
        waitFor(45_000) { activity.updateDownloadJob == null }
        assertEquals("更新下载失败：更新文件摘要不一致", ShadowToast.getTextOfLatestToast())

        // Republishing restores a correct digest, but this test never trusts the signer, so the
        // signer check fails instead.
        server.update.publishStandInApk()
        activity.installUpdate(activity.updateManager, available(activity))
        waitFor(45_000) { activity.updateDownloadJob == null }
        assertEquals("更新下载失败：更新安装包签名证书不一致", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theProgressDialogsCancelStopsTheDownload() {
        val activity = connectedActivity()
        server.update.publishStandInApk()
        activity.installUpdate(activity.updateManager, available(activity))
        val progress = ShadowDialog.getLatestDialog() as AlertDialog
        // The progress dialog's negative button cancels the job, dismisses the dialog and starts
        // nothing.
        progress.getButton(AlertDialog.BUTTON_NEGATIVE).performClick() // DialogButtonListener 1
        waitFor(45_000) { activity.updateDownloadJob == null }
        assertTrue(!progress.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theManifestIsVerifiedAndEachBrokenRuleRefused() {
        val verifier = UpdateManifestVerifier(RuntimeEnvironment.getApplication())
        server.update.publishStandInApk()
        val good = server.update.manifest()
        assertEquals("1.1", verifier.parseManifest(good.toString()).versionName)

        // Each entry pairs an expected message with one change to a valid manifest.
        val broken = mapOf<String, (JSONObject) -> Unit>(
            "更新清单字段无效" to { it.put("extra", 1) },
            "更新清单版本无效" to { it.put("version", 2) },
            "更新包名无效" to { it.put("packageName", "org.example") },
            "更新版本号无效" to { it.put("versionCode", 0) },
            "更新版本名称无效" to { it.put("versionName", "1..1") },
            "更新文件路径无效" to { it.put("apkPath", "/download/other.apk") },
            "更新文件大小无效" to { it.put("sizeBytes", 0) },
            "更新文件摘要无效" to { it.put("sha256", it.getString("sha256").uppercase()) },
            "JSON value must be a boolean" to { it.put("mandatory", "false") },
            "更新发布时间无效" to { it.put("publishedAt", "2025-02-30T00:00:00Z") },
            "更新说明过长" to { it.put("releaseNotes", "长".repeat(67)) },
            "更新说明包含控制字符" to { it.put("releaseNotes", "a\nb") },
        )
        for ((message, breakIt) in broken) {
            val manifest = JSONObject(good.toString()).also(breakIt)
            // Every changed manifest except the "extra" case is signed again, so only the broken
            // rule can trip; the "extra" case keeps the old signature and still expects the field
            // message.
            if (!manifest.has("extra")) manifest.put("signature", server.update.sign(manifest))
            assertRefused(verifier, manifest.toString(), message)
        }
        // A malformed signature and a valid signature over changed notes are refused with
        // different messages.
        assertRefused(verifier, JSONObject(good.toString()).put("signature", "abc").toString(), "更新清单签名格式无效")
        assertRefused(verifier, JSONObject(good.toString()).put("releaseNotes", "改过").toString(), "更新清单签名校验失败")
    }

    private fun assertRefused(verifier: UpdateManifestVerifier, json: String, message: String) {
        // fail throws an AssertionError, which this catch does not take, so an accepted manifest
        // fails the test.
        try {
            verifier.parseManifest(json)
            fail("accepted: $json")
        } catch (refused: IllegalArgumentException) {
            assertEquals(message, refused.message)
        }
    }

    /**
     * Waits up to 45 s for an activity whose error overlay is gone, meaning it reached the server.
     */
    private fun connectedActivity() = connectedMainActivity(45_000) { it.binding.errorOverlay.visibility == View.GONE }

    private fun checkManually(activity: MainActivity) {
        // Clearing toasts first keeps a message from an earlier check from satisfying the next
        // assertion.
        ShadowToast.reset()
        var done = false
        // done is set only after the check coroutine returns, so waitFor covers the whole check.
        activity.lifecycleScope.launch { CheckUpdate(activity, true, null).asCoroutine()(this); done = true }
        waitFor(45_000) { done }
    }

    private fun available(activity: MainActivity): UpdateInfo =
        (runBlocking { activity.updateManager.checkUpdate() } as UpdateAvailable).release

    /** The installed app's signers (the shadow package manager's part) are the stand-in APK's. */
    private fun trustTheStandInSigner() {
        val app = RuntimeEnvironment.getApplication()
        val apk = File(app.cacheDir, "signer.apk").apply { writeBytes(UpdateRoutes.standInApk()) }
        // The signers are read from a temporary copy of the APK published by the server, which is
        // deleted once they are read.
        val archive = app.packageManager.getPackageArchiveInfo(apk.path, PackageManager.GET_SIGNING_CERTIFICATES)!!
        apk.delete()
        val installed = Shadow.newInstanceOf(SigningInfo::class.java)
        shadowOf(installed).setSignatures(archive.signingInfo!!.apkContentsSigners)
        // The installed package's signing info is swapped for one holding those signers, so a
        // downloaded APK from the same signer passes the signer check.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo = installed
    }
}
