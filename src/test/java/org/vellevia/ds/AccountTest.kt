/*
 * Drives MainActivity's account flow against StandInServer and checks both the screen and the
 * server's store. Each test opens the auth dialog through the Mine screen's account sheet with
 * submit, fills it in and taps submit. Registering binds the device's installation to a new
 * account, and logging in rotates that installation's token. A server refusal lands in the form's
 * message view with the dialog still open, and local checks refuse bad input before anything is
 * bound. Every test expects the store to hold exactly one installation.
 */
package org.vellevia.ds

import android.view.View
import android.view.inputmethod.EditorInfo
import app.binding.AuthFormViews
import app.purchase.LoginMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.server.AccountRoutes
import standin.server.StandInServer
import testing.connectedMainActivity
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var server: StandInServer
    private lateinit var activity: MainActivity

    @Before
    fun connect() {
        // The server is started before the activity is built, so the activity's connect has
        // something to reach.
        server = StandInServer.start()
        activity = connectedMainActivity()
    }

    @After
    fun stopServer() {
        StandInServer.stop()
    }

    @Test
    fun registerThenLogInThroughTheAppsOwnCode() {
        val b = activity.binding
        // single() also checks that connecting created exactly one installation. Its token and
        // accountId are read again later, and they show the changes the server makes.
        val installation = server.store.installations().single()
        // The account loaded once the app connected.
        activity.showScreen(Screen.MINE)
        assertEquals(installation.id, activity.accountInfo!!.accountId)
        // This placeholder name shows until a phone is bound.
        assertEquals("未绑定手机号", b.nameText.text.toString())

        // submit returns at once, so waitFor polls until the reloaded account reports registered.
        submit(LoginMode.REGISTER, "13800138000", "secret-pass")
        waitFor { activity.accountInfo?.registered == true }
        val account = AccountRoutes.get().accountOfPhone("13800138000")
        // The new account is bound to the existing installation; no second installation is
        // created.
        assertEquals(account.id, installation.accountId)
        // The bound phone is shown masked, keeping the first three and last four digits:
        // 13800138000 becomes 138****8000.
        assertEquals("138****8000", b.nameText.text.toString())
        assertEquals("账号ID：" + account.userNo, b.sourceText.text.toString())
        assertEquals(View.GONE, b.rankText.visibility)
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())

        // This is captured before login, so the assertion below can detect the rotation on the
        // server's record.
        val firstToken = installation.token
        submit(LoginMode.LOGIN, "13800138000", "secret-pass")
        waitFor { ShadowToast.getTextOfLatestToast() == "登录成功" }
        assertTrue(installation.token != firstToken)
        // The rotated token was kept: the profile still loads with it.
        activity.accountInfo = null
        activity.loadAccount(null)
        waitFor { activity.accountInfo != null }
        assertEquals(account.id, activity.accountInfo!!.accountId)
    }

    @Test
    fun aWrongPasswordAndATakenPhoneShowTheServersMessage() {
        AccountRoutes.get().addAccount("13900139000", "right-password")
        val login = submit(LoginMode.LOGIN, "13900139000", "wrong-password")
        // The button is enabled again once the request is answered, so waiting on it waits for the
        // server's reply.
        waitFor { login.submitButton.isEnabled }
        assertEquals("手机号或密码错误", login.messageView.text.toString())
        // A refused login keeps the dialog open and usable, so the user can try again.
        assertTrue(activity.authDialog!!.isShowing && login.submitButton.isEnabled)

        val register = submit(LoginMode.REGISTER, "13900139000", "another-pass")
        waitFor { register.submitButton.isEnabled }
        assertEquals("该手机号已注册，请直接登录", register.messageView.text.toString())
        // The refused registration bound nothing: the installation still has no account.
        assertNull(server.store.installations().single().accountId)
    }

    @Test
    fun aRotatedCredentialThatCannotBeKeptIsRestored() {
        val account = AccountRoutes.get().addAccount("13700137000", "right-password")
        // This makes the server's next login answer with a token the app cannot keep. The waits
        // below show the app reports the credential as restored and still loads the same account.
        AccountRoutes.get().nextLoginToken = "not a token"
        val login = submit(LoginMode.LOGIN, "13700137000", "right-password")
        waitFor { login.messageView.text.toString() == "账号凭据已恢复，请重新登录" }
        waitFor { activity.accountInfo?.accountId == account.id }
        assertTrue(login.submitButton.isEnabled)
    }

    @Test
    fun theFormRefusesEachBadInput() {
        // A ten-digit phone is refused before any password rule is checked.
        val form = submit(LoginMode.REGISTER, "1380013800", "secret-pass")
        assertEquals("请输入正确的11位手机号", form.messageView.text.toString())
        for ((password, confirm, message) in listOf(
            Triple("short", "short", "密码需为8至64位"),
            Triple("         ", "         ", "密码不能全为空格或包含控制字符"),
            Triple("secret\u0007pass", "secret\u0007pass", "密码不能全为空格或包含控制字符"),
            Triple("secret-pass", "secret-pasz", "两次输入的密码不一致"),
        )) {
            // Each case rewrites all three fields, so only that case's own fault is present when
            // it is submitted.
            form.phoneInput.setText("13800138000")
            form.passwordInput.setText(password)
            form.confirmInput.setText(confirm)
            // The keyboard's done action on the last field submits (EditorActionHandler).
            form.confirmInput.onEditorAction(EditorInfo.IME_ACTION_DONE)
            assertEquals(message, form.messageView.text.toString())
        }
        // Validation failures leave the button enabled, and none of them bound an account on the
        // server.
        assertTrue(form.submitButton.isEnabled)
        assertNull(server.store.installations().single().accountId)
    }

    /** Opens the dialog from the Mine screen's account sheet, fills it and taps submit (FormSubmitListener), returning the form. */
    private fun submit(mode: LoginMode, phone: String, password: String): AuthFormViews {
        activity.binding.rateText.performClick()
        val entry = if (mode == LoginMode.REGISTER) R.id.accountSheetRegister else R.id.accountSheetLogin
        activity.accountSheet!!.findViewById<View>(entry)!!.performClick()
        val form = AuthFormViews(activity.authDialog!!.findViewById(R.id.authRoot)!!)
        form.phoneInput.setText(phone)
        form.passwordInput.setText(password)
        // The confirmation is set equal to the password, so only the phone and password rules can
        // refuse the form.
        form.confirmInput.setText(password)
        form.submitButton.performClick()
        return form
    }
}
