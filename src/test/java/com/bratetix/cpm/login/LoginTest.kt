/*
 * Drives the login screens through the app host as a person would, using ScreenTest's tap,
 * toastAfter, pick and shown helpers, while Accounts makes and checks accounts against the backend
 * reached through Host.backend(). Each test writes what the start needs into shared preferences
 * before Host.launch, then advances 2100 ms so the start has routed to its fragment. Most checks
 * wait for a toast and read its text. They then look at the fragment shown, the activity count,
 * the stored "phone", "authorization" and "perfectInfo" values, or what the server returns for the
 * account.
 */
package com.bratetix.cpm.login

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.bratetix.cpm.Accounts
import com.bratetix.cpm.MainActivity
import com.bratetix.cpm.R
import com.bratetix.cpm.ScreenTest
import com.bratetix.cpm.host.Host
import com.bratetix.cpm.ui.login.DeclatationFragment
import com.bratetix.cpm.ui.login.LoginFragment
import com.bratetix.cpm.ui.login.password.PasswordFragment
import com.bratetix.cpm.ui.login.perfectInfo.PerfectInfoFragment
import com.bratetix.cpm.utils.SharePreferenceUtil
import com.bratetix.cpm.utils.resetClickTime
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** Log in, register, reset the password, the declaration, the profile, and the start's route to it. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : ScreenTest() {

    // ---------------------------------------------------------------- tests

    @Test
    fun loginRefusesBadInputShowsTheServersRefusalAndStoresTheSession() {
        val phone = Accounts.newPhone()
        val token = Accounts.register(phone, "abc123")
        // The profile is completed on the server first, so the successful login below goes to
        // MainActivity and stores perfectInfo as true.
        Accounts.call("setUserInfo", profile("李四"), token)
        start()
        val login = shown<LoginFragment>()
        val button = login.find<TextView>(R.id.tv_login)
        // The login button stays disabled until both fields hold text; a phone alone is not
        // enough.
        assertFalse(button.isEnabled)
        login.find<EditText>(R.id.et_name).setText(phone)
        assertFalse("an empty password leaves login off", button.isEnabled)

        // Ten digits, one short of the eleven that Accounts.newPhone produces, so the app's phone
        // check refuses it.
        login.find<EditText>(R.id.et_name).setText("1380013800")
        login.find<EditText>(R.id.et_pw).setText("abc123")
        assertEquals("手机号码有误，请重新输入", toastAfter { tap(button) })
        login.find<EditText>(R.id.et_name).setText(phone)
        // The checks come in order, so the phone is valid by now and only the three-letter
        // password is refused.
        login.find<EditText>(R.id.et_pw).setText("abc")
        assertEquals("密码太短，请重新输入", toastAfter { tap(button) })
        login.find<EditText>(R.id.et_pw).setText("abc999")
        // A well-formed but wrong password reaches the server, and the app shows the server's
        // refusal as a toast.
        assertEquals("账号或密码错误", toastAfter { tap(button) })

        login.find<EditText>(R.id.et_pw).setText("abc123")
        assertEquals("登录成功", toastAfter { tap(button) })
        host.waitUntil { host.top() is MainActivity }
        // MainActivity is then the only activity left.
        assertEquals(1, host.activities().size)
        assertEquals(phone, pref("phone"))
        assertTrue(pref("authorization")!!.isNotEmpty())
        assertTrue(SharePreferenceUtil.getBooleanValue(app, "perfectInfo", false))
    }

    @Test
    fun registerWithTheSmsCodeMakesAnAccountThatLogsIn() {
        val phone = Accounts.newPhone()
        start()
        tap(shown<LoginFragment>().find(R.id.tv_register))
        val register = shown<PasswordFragment>()
        assertEquals("注册", register.find<TextView>(R.id.tv_tittle).text.toString())
        register.find<EditText>(R.id.et_phone).setText(phone)
        val getCode = register.find<TextView>(R.id.tv_get_code)
        // The code request succeeds and the button is disabled while its countdown runs; waiting
        // for the 58-second label shows that the timer ticks.
        assertEquals("发送成功", toastAfter { tap(getCode) })
        assertFalse(getCode.isEnabled)
        host.waitUntil { getCode.text.toString() == "58秒后重新获取" }

        // Reads the code the backend actually sent to this phone, so registration uses a valid
        // code.
        register.find<EditText>(R.id.et_code).setText(Host.backend().smsCode(phone))
        register.find<EditText>(R.id.et_pw).setText("pass123")
        register.find<EditText>(R.id.et_pw_1).setText("pass123")
        // Ticks the terms box, which registration requires.
        tap(register.find(R.id.iv_terms))
        assertEquals("注册成功", toastAfter { tap(register.find(R.id.tv_next)) })
        // Registration stores the phone and a token, then moves to the profile screen.
        host.waitUntil { shownOrNull() is PerfectInfoFragment }
        assertEquals(phone, pref("phone"))
        assertTrue(pref("authorization")!!.isNotEmpty())

        val login = JsonObject()
        login.addProperty("loginName", phone)
        login.addProperty("password", "pass123")
        // Logs in directly against the server with the new password, showing that the account
        // exists and accepts it.
        assertTrue(Accounts.call("login", login, null).asJsonObject.get("Authorization").asString.isNotEmpty())
    }

    @Test
    fun registerRefusesABadPhoneMismatchedPasswordsUntickedTermsAndAWrongCode() {
        val phone = Accounts.newPhone()
        start()
        tap(shown<LoginFragment>().find(R.id.tv_register))
        val register = shown<PasswordFragment>()
        // Three digits fail the phone check when a code is requested.
        register.find<EditText>(R.id.et_phone).setText("139")
        assertEquals("请输入正确的手机号码", toastAfter { tap(register.find(R.id.tv_get_code)) })
        register.find<EditText>(R.id.et_phone).setText(phone)
        assertEquals("发送成功", toastAfter { tap(register.find(R.id.tv_get_code)) })
        // Chooses one of two fixed codes so that it differs from the one sent, making the code
        // check fail last.
        val wrong = if (Host.backend().smsCode(phone) == "000000") "111111" else "000000"
        register.find<EditText>(R.id.et_code).setText(wrong)
        register.find<EditText>(R.id.et_pw).setText("pass123")
        // The refusals below come in order: mismatched passwords, then unticked terms, and only
        // once both pass does the wrong code reach the code check.
        register.find<EditText>(R.id.et_pw_1).setText("pass124")
        val next = register.find<TextView>(R.id.tv_next)
        assertEquals("两次密码不一致", toastAfter { tap(next) })
        register.find<EditText>(R.id.et_pw_1).setText("pass123")
        assertEquals("请同意用户协议和隐私协议", toastAfter { tap(next) })
        tap(register.find(R.id.iv_terms))
        assertEquals("验证码错误", toastAfter { tap(next) })
        // The register screen stays shown after every refusal.
        assertTrue(shownOrNull() is PasswordFragment)
    }

    @Test
    fun resetPasswordReplacesTheOldOne() {
        val phone = Accounts.newPhone()
        // The account exists with "old123" before the reset; it has no profile, so the later
        // successful login lands on the profile screen.
        Accounts.register(phone, "old123")
        start()
        tap(shown<LoginFragment>().find(R.id.tv_forget_pw))
        val reset = shown<PasswordFragment>()
        assertEquals("忘记密码", reset.find<TextView>(R.id.tv_tittle).text.toString())
        reset.find<EditText>(R.id.et_phone).setText(phone)
        assertEquals("发送成功", toastAfter { tap(reset.find(R.id.tv_get_code)) })
        reset.find<EditText>(R.id.et_code).setText(Host.backend().smsCode(phone))
        reset.find<EditText>(R.id.et_pw).setText("new456")
        reset.find<EditText>(R.id.et_pw_1).setText("new456")
        assertEquals("密码设置成功", toastAfter { tap(reset.find(R.id.tv_next)) })
        // A successful reset returns to the login screen with a single activity running.
        host.waitUntil { shownOrNull() is LoginFragment && host.activities().size == 1 }

        val login = shown<LoginFragment>()
        login.find<EditText>(R.id.et_name).setText(phone)
        login.find<EditText>(R.id.et_pw).setText("old123")
        // The old password must now be refused and the new one accepted.
        assertEquals("账号或密码错误", toastAfter { tap(login.find(R.id.tv_login)) })
        login.find<EditText>(R.id.et_pw).setText("new456")
        assertEquals("登录成功", toastAfter { tap(login.find(R.id.tv_login)) })
        host.waitUntil { shownOrNull() is PerfectInfoFragment }
    }

    @Test
    fun theDeclarationOpensFromTheLoginScreen() {
        start()
        val link = shown<LoginFragment>().find<TextView>(R.id.lct_declaration)
        val text = link.text as Spanned
        // The declaration text holds two clickable spans; clicking the first and settling opens
        // the declaration fragment.
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals(2, spans.size)
        spans[0].onClick(link)
        host.settle()
        val declaration = shown<DeclatationFragment>()
        // The declaration's back control returns to login within the same single activity.
        tap(declaration.find(R.id.iv_left))
        assertTrue(shownOrNull() is LoginFragment)
        assertEquals(1, host.activities().size)
    }

    @Test
    fun completeTheProfileWithPickersAndPhotoThenTheStartGoesToMain() {
        val phone = Accounts.newPhone()
        Accounts.register(phone, "abc123")
        // The account was registered without a profile, so logging in leads to
        // PerfectInfoFragment.
        start()
        val login = shown<LoginFragment>()
        login.find<EditText>(R.id.et_name).setText(phone)
        login.find<EditText>(R.id.et_pw).setText("abc123")
        tap(login.find(R.id.tv_login))
        host.waitUntil { shownOrNull() is PerfectInfoFragment }
        val info = shown<PerfectInfoFragment>()
        val confirm = info.find<TextView>(R.id.tv_confirm)

        info.find<EditText>(R.id.et_name).setText("王五")
        tap(info.find(R.id.tv_boy))
        assertTrue(info.find<TextView>(R.id.tv_boy).isSelected)
        tap(info.find(R.id.ll_age))
        // pick turns the dialog's single wheel to "45" and confirms, and the age field then shows
        // the value picked.
        pick("45")
        assertEquals("45", info.find<EditText>(R.id.et_age).text.toString())
        tap(info.find(R.id.ll_position))
        // The region dialog has two wheels, province then city, and the field joins the two with a
        // space.
        pick("浙江省", "杭州市")
        assertEquals("浙江省 杭州市", info.find<EditText>(R.id.et_position).text.toString())
        // Confirm stays off while the disease field is empty and turns on once it has text, with
        // every other field already filled.
        assertFalse(confirm.isEnabled)
        info.find<EditText>(R.id.et_disease).setText("膝关节术后")
        assertTrue(confirm.isEnabled)

        // the gallery and the crop app are the host's: they hand back a picture as they would;
        // a gallery closed with nothing picked starts no crop
        tap(info.find(R.id.sdv))
        // Answers the first avatar tap's request with a cancel and no data.
        host.answer(Activity.RESULT_CANCELED, Intent())
        assertNull(host.askedOfAnotherApp())
        tap(info.find(R.id.sdv))
        // A second tap asks another app for a picture with ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, host.askedOfAnotherApp().action)
        val picked = File(app.cacheDir, "picked.jpg")
        // The picture handed back is a 260 by 260 JPEG filled with red 200, green 30, blue 30.
        writeJpeg(picked, Color.rgb(200, 30, 30))
        host.answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val crop = host.askedOfAnotherApp()
        assertEquals("com.android.camera.action.CROP", crop.action)
        assertEquals(Uri.fromFile(picked), crop.data)
        // The crop request names an output Uri; copying the picked file there puts an image where
        // the app reads it after the OK answer with null data.
        val output = crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        picked.copyTo(File(output.path!!), overwrite = true)
        // A successful crop answer with null data makes the app upload the image, which the upload
        // toast confirms.
        assertEquals("头像上传成功", toastAfter { host.answer(Activity.RESULT_OK, null) })

        // a crop cancelled later keeps the avatar: the earlier crop's file is not taken again
        val avatar = info.find<SimpleDraweeView>(R.id.sdv).drawable
        tap(info.find(R.id.sdv))
        host.answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        host.answer(Activity.RESULT_CANCELED, null)
        // The same drawable instance, not just an equal image, must still be shown after the
        // cancelled crop.
        assertSame(avatar, info.find<SimpleDraweeView>(R.id.sdv).drawable)

        // Confirm sends the profile; the checks then read it back from the server with the stored
        // token.
        tap(confirm)
        host.waitUntil { host.top() is MainActivity }
        assertTrue(SharePreferenceUtil.getBooleanValue(app, "perfectInfo", false))
        val user = Accounts.call("getUserInfo", JsonObject(), pref("authorization")).asJsonObject
        assertEquals("王五", user.get("name").asString)
        // Tapping tv_boy is stored as sex "1", whereas the profile helper below sends "0".
        assertEquals("1", user.get("sex").asString)
        assertEquals("45", user.get("age").asString)
        assertEquals("浙江省 杭州市", user.get("address").asString)
        assertEquals("膝关节术后", user.get("malady").asString)
        // The stored userIcon preference must match the photo URL the server holds.
        assertEquals(user.get("photo").asString, pref("userIcon"))
        val photo = OkHttpClient().newCall(Request.Builder().url(user.get("photo").asString).build()).execute().body()!!.bytes()
        val uploaded = BitmapFactory.decodeByteArray(photo, 0, photo.size)
        // The downloaded photo is 260 wide like the file written, and its centre pixel at
        // (130,130) must keep a red value above 150, which allows JPEG loss from the 200 written.
        assertEquals(260, uploaded.width)
        assertTrue(Color.red(uploaded.getPixel(130, 130)) > 150)

        // A second Host launched on the same stored preferences goes straight to MainActivity now
        // that perfectInfo is true.
        val later = Host()
        later.launch()
        later.advance(2100)
        assertTrue(later.top() is MainActivity)
    }

    @Test
    fun aStoredLoginWithAnIncompleteProfileStartsAtTheProfileScreen() {
        val phone = Accounts.newPhone()
        val token = Accounts.register(phone, "abc123")
        SharePreferenceUtil.setValue(app, "showGuide", false)
        SharePreferenceUtil.setValue(app, "phone", phone)
        SharePreferenceUtil.setValue(app, "authorization", token)
        // A stored token with perfectInfo false, and the guide marked as seen.
        SharePreferenceUtil.setValue(app, "perfectInfo", false)
        host.launch()
        host.advance(2100)
        // shown casts without checking, so any other fragment fails here, and only one activity
        // may be running.
        shown<PerfectInfoFragment>()
        assertEquals(1, host.activities().size)
    }

    // ---------------------------------------------------------------- helpers

    /** The app's start with the guide already seen: the login screen. */
    private fun start() {
        // Marks the guide as seen before launch, so the start routes to login when no token is
        // stored.
        SharePreferenceUtil.setValue(app, "showGuide", false)
        host.launch()
        host.advance(2100)
    }

    private fun writeJpeg(file: File, color: Int) {
        val bitmap = Bitmap.createBitmap(260, 260, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        // Writes at quality 100 inside use, which closes the stream even if compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }

    private fun pref(key: String): String? = SharePreferenceUtil.getStringValue(app, key)

    /**
     * A complete profile for setUserInfo, so an account given it logs in to MainActivity.
     */
    private fun profile(name: String): JsonObject {
        val p = JsonObject()
        p.addProperty("name", name)
        p.addProperty("sex", "0")
        p.addProperty("age", "60")
        p.addProperty("address", "北京市 北京市")
        p.addProperty("malady", "膝关节术后")
        return p
    }
}
