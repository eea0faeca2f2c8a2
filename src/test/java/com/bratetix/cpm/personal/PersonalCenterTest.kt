/*
 * Runs the personal centre tab and the screens it opens in Robolectric. Each test starts from a
 * fresh signed-in launch through openPersonalCenter, which also keeps the session token. Checks
 * compare the screens with backend calls made directly through Accounts, and with the values the
 * app writes through SharePreferenceUtil, so what a screen saves is read back from the store the
 * app uses. Requests the app makes of other apps, the gallery and the crop, are read with
 * host.askedOfAnotherApp and answered with host.answer, one answer per request, in the order the
 * app asks.
 */
package com.bratetix.cpm.personal

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.bratetix.cpm.Accounts
import com.bratetix.cpm.MainActivity
import com.bratetix.cpm.R
import com.bratetix.cpm.ScreenTest
import com.bratetix.cpm.host.Host
import com.bratetix.cpm.ui.login.LoginFragment
import com.bratetix.cpm.ui.personalCenter.PersonalCenterFragment
import com.bratetix.cpm.ui.personalCenter.consultation.PersonalConsultationFragment
import com.bratetix.cpm.ui.personalCenter.consultation.entity.ConsultationItemResp
import com.bratetix.cpm.ui.personalCenter.help.PersonalHelpFragment
import com.bratetix.cpm.ui.personalCenter.info.PersonalInfoFragment
import com.bratetix.cpm.ui.personalCenter.news.PersonnalNewsFragment
import com.bratetix.cpm.ui.personalCenter.setting.ModifyPasswordFragment
import com.bratetix.cpm.ui.personalCenter.setting.SettingFragment
import com.bratetix.cpm.ui.web.WebviewFragment
import com.bratetix.cpm.utils.SharePreferenceUtil
import com.bratetix.cpm.utils.resetClickTime
import com.chad.library.adapter.base.BaseQuickAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** The personal centre tab and the screens it opens, each from the app's start. */
@RunWith(RobolectricTestRunner::class)
class PersonalCenterTest : ScreenTest() {
    /**
     * Set by openPersonalCenter, so every test must call it, directly or through openConsultation,
     * before using the token. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var token: String

    // ---------------------------------------------------------------- tests

    @Test
    fun theHeaderShowsTheUserAndANewAvatarIsUploaded() {
        val center = openPersonalCenter()
        // The header masks the phone number: the first three digits, four asterisks, then
        // everything from index 7. For example, 12345678901 is expected as 123****8901.
        val phone = pref("phone")!!
        assertEquals("张三", center.find<TextView>(R.id.tv_name).text.toString())
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), center.find<TextView>(R.id.tv_phone).text.toString())
        // The training count and the unread news count in the header must equal getUserInfo's num
        // and infomationNum. The news badge must also be visible.
        val counters = userInfo()
        assertEquals(counters.get("num").asString, center.find<TextView>(R.id.training_time).text.toString())
        assertEquals(View.VISIBLE, center.find<View>(R.id.tv_news_msg).visibility)
        assertEquals(counters.get("infomationNum").asString, center.find<TextView>(R.id.tv_news_msg).text.toString())

        // the gallery and the crop app are the host's: they hand back a picture as they would
        val main = host.top()!!
        tap(center.find(R.id.fl_protrait))
        // The portrait tap must ask another app with ACTION_PICK. The picked file is handed back
        // as the result's data Uri.
        assertEquals(Intent.ACTION_PICK, host.askedOfAnotherApp()!!.action)
        val picked = writeJpeg("avatar.jpg")
        host.answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // Answering the pick makes the app ask for a crop with an EXTRA_OUTPUT Uri. The test fills
        // that path itself by copying the picked file there, as a crop app would.
        val crop = host.askedOfAnotherApp()!!
        assertEquals("com.android.camera.action.CROP", crop.action)
        picked.copyTo(File(crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!), overwrite = true)
        // Answering the crop with RESULT_OK and no data must end in the upload success toast.
        assertEquals("头像上传成功", toastAfter { host.answer(Activity.RESULT_OK, null) })
        // The uploaded photo path the backend now holds must end in .jpg, and the app must have
        // stored the same value under userIcon.
        val photo = userInfo().get("photo").asString
        assertTrue(photo.endsWith(".jpg"))
        assertEquals(photo, pref("userIcon"))

        // back on the tab, the header reloads and shows the stored photo
        tap(main.findViewById(R.id.ll_home))
        tap(main.findViewById(R.id.ll_personal_center))
        host.waitUntil { center.find<SimpleDraweeView>(R.id.sdv).controller?.toString()?.contains(photo) == true }

        // a gallery closed with nothing picked starts no crop; a cancelled crop keeps the stored photo
        tap(center.find(R.id.fl_protrait))
        // A cancelled gallery must not lead to a crop request, so nothing is asked of another app.
        host.answer(Activity.RESULT_CANCELED, Intent())
        assertNull(host.askedOfAnotherApp())
        tap(center.find(R.id.fl_protrait))
        host.answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // Cancelling the crop after a pick must leave the image view on the stored photo.
        host.answer(Activity.RESULT_CANCELED, null)
        assertTrue(center.find<SimpleDraweeView>(R.id.sdv).controller?.toString()?.contains(photo) == true)
    }

    @Test
    fun personalInfoShowsTheProfileAndSavesItsChanges() {
        val center = openPersonalCenter()
        tap(center.find(R.id.ll_personal_info))
        val info = shown<PersonalInfoFragment>()
        assertEquals("张三", info.find<EditText>(R.id.et_name).text.toString())
        assertTrue("the stored sex \"0\" is shown as female", info.find<TextView>(R.id.tv_girl).isSelected)
        assertFalse(info.find<TextView>(R.id.tv_boy).isSelected)
        assertEquals("45", info.find<EditText>(R.id.et_age).text.toString())

        // Edits go straight into the fields. The age dialog gets one value and the position dialog
        // two, which the position field then shows joined by a space.
        info.find<EditText>(R.id.et_name).setText("李四")
        tap(info.find(R.id.tv_boy))
        tap(info.find(R.id.ll_age))
        pick("60")
        tap(info.find(R.id.ll_position))
        pick("浙江省", "杭州市")
        assertEquals("浙江省 杭州市", info.find<EditText>(R.id.et_position).text.toString())
        info.find<EditText>(R.id.et_disease).setText("膝关节置换术后")
        // Saving must show the success toast and then return to MainActivity.
        assertEquals("修改成功", toastAfter { tap(info.find(R.id.tv_save)) })
        host.waitUntil { host.top() is MainActivity }

        // The profile read back from the backend: tapping the boy option stores sex as "1", and
        // age, address and the illness field are stored as picked or typed.
        val user = userInfo()
        assertEquals("李四", user.get("name").asString)
        assertEquals("1", user.get("sex").asString)
        assertEquals("60", user.get("age").asString)
        assertEquals("浙江省 杭州市", user.get("address").asString)
        assertEquals("膝关节置换术后", user.get("malady").asString)
        // The header on the main screen must follow the saved name once the app is back there.
        host.waitUntil { center.find<TextView>(R.id.tv_name).text.toString() == "李四" }
    }

    @Test
    fun newsLoadsPageByPageAndARowOpensItsArticle() {
        val center = openPersonalCenter()
        tap(center.find(R.id.ll_personal_news))
        val news = shown<PersonnalNewsFragment>()
        val rv = news.find<RecyclerView>(R.id.rv)
        val adapter = rv.adapter as BaseQuickAdapter<*, *>
        // Asks for up to 100 articles in one page, to learn the whole list the screen should end
        // up with.
        val all = JsonObject()
        all.addProperty("pageNo", 1)
        all.addProperty("pageSize", 100)
        val articles = Accounts.call("getInfoList", all, null).asJsonObject.getAsJsonArray("data")
        // The paging check needs 11 to 20 articles: more than the first page of 10, and all of
        // them within a second page.
        assertTrue("the stand-in has more than one page of news", articles.size() in 11..20)
        // The screen's first load shows a page of 10 rows.
        host.waitUntil { adapter.data.size == 10 }

        // scrolling to the end loads the next page, the last one
        rv.scrollToPosition(adapter.itemCount - 1)
        host.waitUntil { adapter.data.size == articles.size() }
        assertFalse(adapter.isLoadMoreEnable)

        rv.scrollToPosition(0)
        host.settle()
        // Row 0 must show the first article's title. Tapping it opens a WebviewFragment whose
        // WebView last loaded that article's infoUrl.
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        val first = articles[0].asJsonObject
        assertEquals(first.get("title").asString, row.findViewById<TextView>(R.id.tv_tittle).text.toString())
        tap(row)
        val web = shown<WebviewFragment>()
        assertEquals(first.get("infoUrl").asString, shadowOf(web.find<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun helpListsTheQuestionsAndEachOpensItsAnswer() {
        val center = openPersonalCenter()
        tap(center.find(R.id.ll_personal_help))
        val rv = shown<PersonalHelpFragment>().find<RecyclerView>(R.id.rv)
        // getHelp with the token gives the questions the list must show, in the same order.
        val faq = Accounts.call("getHelp", JsonObject(), token).asJsonObject.getAsJsonArray("data")
        host.waitUntil { (rv.adapter as BaseQuickAdapter<*, *>).data.size == faq.size() }
        // settle lets the RecyclerView lay out its rows, so view holders 0 and 1 exist.
        host.settle()

        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        val second = rv.findViewHolderForAdapterPosition(1)!!.itemView
        // The first answer starts expanded and the second starts collapsed.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tv_answer).visibility)
        assertEquals(View.GONE, second.findViewById<View>(R.id.tv_answer).visibility)
        val question = faq[1].asJsonObject
        assertEquals(question.get("question").asString, second.findViewById<TextView>(R.id.tv_question).text.toString())

        // Tapping a question toggles its answer. The first tap shows the answer text from getHelp,
        // and the second tap hides it again.
        tap(second.findViewById(R.id.ll_question))
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.tv_answer).visibility)
        assertEquals(question.get("answer").asString, second.findViewById<TextView>(R.id.tv_answer).text.toString())
        tap(second.findViewById(R.id.ll_question))
        assertEquals(View.GONE, second.findViewById<View>(R.id.tv_answer).visibility)
    }

    /** The consultation screen, opened from the personal centre after the user asked one question. */
    private fun openConsultation(): PersonalConsultationFragment {
        val center = openPersonalCenter()
        // Saves one text message (textType "0") before the screen opens, so the screen's first
        // load already has a conversation.
        val earlier = JsonObject()
        earlier.addProperty("text", "术后第三天可以训练吗")
        earlier.addProperty("textType", "0")
        Accounts.call("saveNews", earlier, token)
        tap(center.find(R.id.ll_personal_consultation))
        // The type argument of shown is inferred from the return type,
        // PersonalConsultationFragment.
        return shown()
    }

    @Test
    fun consultationLoadsEarlierMessagesAndSendsTextAndImages() {
        val chat = openConsultation()
        @Suppress("UNCHECKED_CAST")
        val rows = (chat.find<RecyclerView>(R.id.rv).adapter as BaseQuickAdapter<ConsultationItemResp, *>).data
        // One saved question gives two rows: the question itself, then a row whose newsType is 0.
        host.waitUntil { rows.size == 2 }
        assertEquals("术后第三天可以训练吗", rows[0].text)
        assertEquals(0, rows[1].newsType)

        val input = chat.find<EditText>(R.id.et_input)
        // Sending with empty input shows the empty-input toast and stores nothing, so the backend
        // still holds two messages.
        assertEquals("输入内容为空", toastAfter { tap(chat.find(R.id.tv_send)) })
        assertEquals(2, messages().size())

        input.setText("膝盖有点肿")
        // A sent text must clear the input, become the last row, and be the last message on the
        // backend.
        tap(chat.find(R.id.tv_send))
        host.waitUntil { input.text.isEmpty() }
        assertEquals("膝盖有点肿", rows.last().text)
        assertEquals("膝盖有点肿", messages().last().asJsonObject.get("text").asString)

        // a pick cancelled, or one that hands back no picture, adds and sends nothing
        tap(chat.find(R.id.iv_add_photo))
        // Neither a cancelled pick nor an OK result without data adds a row, so the rows stay at
        // the 3 that the text message left.
        host.answer(Activity.RESULT_CANCELED, Intent())
        tap(chat.find(R.id.iv_add_photo))
        host.answer(Activity.RESULT_OK, Intent())
        assertEquals(3, rows.size)

        tap(chat.find(R.id.iv_add_photo))
        assertEquals(Intent.ACTION_PICK, host.askedOfAnotherApp()!!.action)
        // A picked file is uploaded and sent as an image message. Its textType is 1 and its text
        // is a URL under the backend's base URL, and the list gains a fourth row.
        host.answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(writeJpeg("knee.jpg"))))
        host.waitUntil { messages().size() == 4 }
        val image = messages().last().asJsonObject
        assertEquals(1, image.get("textType").asInt)
        assertTrue(image.get("text").asString.startsWith(Host.backend().baseUrl()))
        assertEquals(1, rows.last().textType)
        assertEquals(4, rows.size)
    }

    @Test
    fun anImageFromTheDoctorStandsOnTheDoctorsSide() {
        val chat = openConsultation()
        val rv = chat.find<RecyclerView>(R.id.rv)
        host.waitUntil { (rv.adapter as BaseQuickAdapter<*, *>).data.size == 2 }
        // the conversation as the server hands it over: an image from the doctor, then one from the user
        val image = Host.backend().baseUrl() + "file/knee.jpg"
        // Calls the screen's success callback directly with two image rows. The rows differ only
        // in the last constructor argument, so that argument alone decides which side each image
        // is drawn on.
        chat.onConsultationSuccess(mutableListOf(
                ConsultationItemResp("2024-05-06 09:00:00", image, 1, 0),
                ConsultationItemResp("2024-05-06 09:01:00", image, 1, 1)))
        host.settle()

        val doctor = rv.findViewHolderForAdapterPosition(0)!!.itemView
        val avatar = doctor.findViewById<View>(R.id.sdv)
        assertEquals(app.getString(R.string.text_personal_doctor), avatar.contentDescription)
        // The doctor's avatar must stand left of the image, so its left is smaller. The user's
        // avatar must stand right of it.
        assertTrue(avatar.left < doctor.findViewById<View>(R.id.sdv_content).left)
        val mine = rv.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(app.getString(R.string.text_personal_avatar), mine.findViewById<View>(R.id.sdv).contentDescription)
        assertTrue(mine.findViewById<View>(R.id.sdv).left > mine.findViewById<View>(R.id.sdv_content).left)
    }

    @Test
    fun changingThePasswordChecksTheOldOneAndKeepsTheSession() {
        val center = openPersonalCenter()
        tap(center.find(R.id.iv_setting))
        tap(shown<SettingFragment>().find(R.id.ll_password))
        val modify = shown<ModifyPasswordFragment>()
        // A wrong old password must end in the error toast and leave the stored authorization
        // token unchanged.
        modify.find<EditText>(R.id.et_old_pw).setText("wrong1")
        modify.find<EditText>(R.id.et_new_pw).setText("new456")
        modify.find<EditText>(R.id.et_new_pw_2).setText("new456")
        assertEquals("原密码错误", toastAfter { tap(modify.find(R.id.tv_save)) })
        assertEquals(token, pref("authorization"))

        modify.find<EditText>(R.id.et_old_pw).setText("abc123")
        // With the right old password, the change succeeds and the screen goes back to
        // SettingFragment.
        assertEquals("密码修改成功", toastAfter { tap(modify.find(R.id.tv_save)) })
        host.waitUntil { shownOrNull() is SettingFragment }
        // A successful change stores a new token, which must differ from the old one. It is then
        // used for getUserInfo, and the new password is used for login.
        val stored = pref("authorization")!!
        assertNotEquals(token, stored)
        Accounts.call("getUserInfo", JsonObject(), stored)
        val login = JsonObject()
        login.addProperty("loginName", pref("phone"))
        login.addProperty("password", "new456")
        Accounts.call("login", login, null)
    }

    @Test
    fun loggingOutClearsTheSessionAndBackDoesNotReturn() {
        val center = openPersonalCenter()
        tap(center.find(R.id.iv_setting))
        tap(shown<SettingFragment>().find(R.id.tv_logout))
        // Logout must end on LoginFragment with phone and authorization set to empty strings and
        // one activity left. Back then closes that activity and none remain.
        host.waitUntil { shownOrNull() is LoginFragment }
        assertEquals("", pref("phone"))
        assertEquals("", pref("authorization"))
        assertEquals(1, host.activities().size)
        host.back()
        assertTrue(host.activities().isEmpty())
    }

    // ---------------------------------------------------------------- helpers

    /** A signed-in user's start, then the personal centre tab once its header has loaded. */
    private fun openPersonalCenter(): PersonalCenterFragment {
        // Signs in and keeps the token for later backend calls. Launching and then 2100 ms on the
        // clock brings MainActivity on top before the cast.
        token = Accounts.signedIn(app)
        host.launch()
        host.advance(2100)
        val main = host.top() as MainActivity
        tap(main.findViewById(R.id.ll_personal_center))
        // single throws if the tab's fragment is missing or added twice.
        val center = main.supportFragmentManager.fragments.filterIsInstance<PersonalCenterFragment>().single()
        // The header counts as loaded once the name text is non-empty.
        host.waitUntil { center.find<TextView>(R.id.tv_name).text.isNotEmpty() }
        return center
    }

    private fun writeJpeg(name: String): File {
        val file = File(app.cacheDir, name)
        // A 260 by 260 solid-colour bitmap, written as JPEG at quality 100 into the cache
        // directory. A file of the same name is overwritten.
        val bitmap = Bitmap.createBitmap(260, 260, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(30, 120, 200))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file
    }

    /**
     * Uses the stored authorization rather than token, so it follows a token the app has replaced,
     * as after a password change.
     */
    private fun userInfo(): JsonObject = Accounts.call("getUserInfo", JsonObject(), pref("authorization")).asJsonObject

    /**
     * The conversation the backend holds for the token from sign-in.
     */
    private fun messages() = Accounts.call("getNews", JsonObject(), token).asJsonObject.getAsJsonArray("data")

    /**
     * Returns what the app stored under key, possibly null, hence the !! where a value is
     * required.
     */
    private fun pref(key: String): String? = SharePreferenceUtil.getStringValue(app, key)
}
