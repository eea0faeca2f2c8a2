/*
 * Drives the self-check tab from app launch under Robolectric. start() launches through Host and
 * keeps the self-check fragment's view as page. openSelfCheck() loads the questionnaire, and
 * answer() walks it, comparing each shown question with what the backend returns for the same
 * request. Each test signs in with Accounts.signedIn before start(), which expects MainActivity on
 * top. Results are read from the TranslucentActivity a submit opens; failures are read from toasts
 * and the MultiStateLayout's state.
 */
package com.bratetix.cpm.selfcheck

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bratetix.cpm.Accounts
import com.bratetix.cpm.MainActivity
import com.bratetix.cpm.R
import com.bratetix.cpm.host.Host
import com.bratetix.cpm.main.Phone
import com.bratetix.cpm.main.runUntil
import com.bratetix.cpm.ui.home.HomeFragment
import com.bratetix.cpm.ui.home.TranslucentActivity
import com.bratetix.cpm.ui.selfcheck.CheckResultFragment
import com.bratetix.cpm.ui.selfcheck.SelfCheckFragment
import com.bratetix.cpm.utils.SharePreferenceUtil
import com.bratetix.cpm.utils.resetClickTime
import com.dorrorel.widgets.LimitedListView.LimitedListView
import com.dorrorel.widgets.layout.MultiStateLayout
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The self-check tab: the questionnaire, its score and remark, and its failures, run from the app's start. */
@RunWith(RobolectricTestRunner::class)
class SelfCheckTest {
    private val host = Host()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Both are set by start(); page is found by the fragment's class name as tag, so find()
     * searches only that fragment's views.
     */
    private lateinit var main: MainActivity
    private lateinit var page: View

    /** A finger's tap, after a pause: the app's guard against quick repeated taps counts real time. */
    private fun tap(view: View) {
        resetClickTime()
        view.performClick()
        // settle() lets the work the click posts run before the caller asserts.
        host.settle()
    }

    private fun <V : View> find(id: Int): V = page.findViewById(id)

    /** Starts the app, signed in, on its main screen. */
    private fun start() {
        host.launch()
        // The host's clock moves 2100 ms before the top activity is read; the cast fails if
        // anything but MainActivity is on top then.
        host.advance(2100)
        main = host.top() as MainActivity
        // The fragment is looked up before its tab is opened, so it must already be attached; the
        // double !! fails the test at once otherwise.
        page = main.supportFragmentManager.findFragmentByTag(SelfCheckFragment::class.java.name)!!.view!!
    }

    /** Opens the self-check tab, which loads the shoulder questionnaire first. */
    private fun openSelfCheck() = tap(main.findViewById(R.id.ll_self_check))

    /**
     * Asks the backend directly, so the page can be checked against the same question list and
     * count.
     */
    private fun questions() = Accounts.call("getQuestion", JsonObject().apply { addProperty("questionType", "1") }).asJsonArray

    /** Taps the given option of each question in turn, checking each question as it shows. */
    private fun answer(choices: List<Int>) {
        val questions = questions()
        // State 0 is the one with the question views filled, which the asserts below rely on.
        host.runUntil { find<MultiStateLayout>(R.id.msl).state == 0 }
        choices.forEachIndexed { i, choice ->
            val question = questions[i].asJsonObject
            // The denominator is the question count plus one, the extra page holding the submit
            // button: with three questions the first reads 1/4.
            assertEquals("${i + 1}/${questions.size() + 1}", find<TextView>(R.id.tv_num).text.toString())
            assertEquals(question["questionText"].asString, find<TextView>(R.id.tv_title).text.toString())
            val options = find<LimitedListView>(R.id.llv_option)
            assertEquals(question["answer"].asJsonArray.size(), options.childCount)
            // choice indexes the option rows in display order; the 700 ms lets the page move on to
            // the next question.
            Phone.tap(options.getChildAt(choice))
            host.advance(700)
        }
        // choices must cover every question: only then does the counter read N+1/N+1, with the
        // options hidden and submit shown.
        assertEquals("${questions.size() + 1}/${questions.size() + 1}", find<TextView>(R.id.tv_num).text.toString())
        assertEquals(View.GONE, find<View>(R.id.llv_option).visibility)
        assertEquals(View.VISIBLE, find<View>(R.id.tv_submit).visibility)
        find<EditText>(R.id.et_advise).setText("希望增加膝关节题目")
    }

    private fun assertResult(score: String, remark: String) {
        // The result fragment sits in the TranslucentActivity's fragment_container, with the score
        // and comment the server returned.
        host.runUntil { host.top() is TranslucentActivity }
        val result = (host.top() as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(result is CheckResultFragment)
        assertEquals(score, result!!.view!!.findViewById<TextView>(R.id.tv_score).text.toString())
        assertEquals(remark, result.view!!.findViewById<TextView>(R.id.tv_comment).text.toString())
    }

    @Test
    fun theQuestionnaireIsAnsweredAndTheScoreAndRemarkTheServerGaveShowThenHomeOpens() {
        Accounts.signedIn(app)
        start()
        openSelfCheck()
        answer(listOf(2, 1, 2))
        tap(find(R.id.tv_submit))
        assertResult("25", "恢复良好，请继续坚持训练。")

        // Going home must return to the same MainActivity instance, with the home tab selected and
        // its fragment visible.
        tap((host.top() as FragmentActivity).findViewById(R.id.tv_go_home))
        assertSame(main, host.top())
        assertTrue(main.findViewById<View>(R.id.tv_home).isSelected)
        assertTrue(main.supportFragmentManager.findFragmentByTag(HomeFragment::class.java.name)!!.isVisible)
    }

    @Test
    fun aRefusedSubmitShowsTheSaveMessageAndKeepsTheAnswersForTheNextSubmit() {
        val token = Accounts.signedIn(app)
        start()
        openSelfCheck()
        answer(listOf(0, 0, 1))
        // Logging this token out on the backend makes the app's stored authorization stale without
        // changing the page.
        Accounts.call("logout", JsonObject(), token)
        tap(find(R.id.tv_submit))
        host.runUntil { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        assertSame(main, host.top())
        assertEquals(0, find<MultiStateLayout>(R.id.msl).state)
        assertEquals(View.VISIBLE, find<View>(R.id.tv_submit).visibility)

        // Logs in again with the phone number the app saved and stores the new Authorization under
        // the app's key, so the same answers are resubmitted without answering again.
        val phone = SharePreferenceUtil.getStringValue(app, "phone")
        val login = Accounts.call("login", JsonObject().apply {
            addProperty("loginName", phone)
            addProperty("password", "abc123")
        }, null)
        SharePreferenceUtil.setValue(app, "authorization", login.asJsonObject["Authorization"].asString)
        tap(find(R.id.tv_submit))
        assertResult("5", "恢复较差，建议咨询医生调整方案。")
    }

    @Test
    fun aSecondTapBeforeTheNextQuestionShowsIsNotASecondAnswer() {
        Accounts.signedIn(app)
        start()
        openSelfCheck()
        host.runUntil { find<MultiStateLayout>(R.id.msl).state == 0 }
        val options = find<LimitedListView>(R.id.llv_option)
        // Both taps land before the 700 ms move; the counter then reading 2 shows only the first
        // counted as an answer.
        Phone.tap(options.getChildAt(0))
        Phone.tap(options.getChildAt(1))
        host.advance(700)
        assertEquals("2/${questions().size() + 1}", find<TextView>(R.id.tv_num).text.toString())
        assertEquals(questions()[1].asJsonObject["questionText"].asString, find<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun aFailedLoadShowsTheFailurePageWhoseRetryLoadsTheQuestions() {
        Accounts.signedIn(app)
        start()
        // Inside Phone.offline the load fails; state 2 is the one whose failureView shows.
        Phone.offline {
            openSelfCheck()
            host.runUntil { find<MultiStateLayout>(R.id.msl).state == 2 }
        }
        assertEquals(app.getString(R.string.text_net_error), ShadowToast.getTextOfLatestToast())
        val msl = find<MultiStateLayout>(R.id.msl)
        assertEquals(View.VISIBLE, msl.failureView.visibility)
        // The retry happens after the offline block ends, so the reload reaches the backend.
        tap(msl.failureView)
        host.runUntil { msl.state == 0 }
        assertEquals(questions()[0].asJsonObject["questionText"].asString, find<TextView>(R.id.tv_title).text.toString())
    }
}
