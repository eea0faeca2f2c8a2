/*
 * Runs a one-question-at-a-time self-check questionnaire for a chosen body part, then collects
 * free-text advice and submits it. Tapping one of three mutually exclusive images asks the
 * presenter for that part's questions, and the presenter replies through the interactor callbacks.
 * onSuccess resets the shared state (mData, mIndex, mAnswerReqs) and calls showNext, which renders
 * question mIndex. Each answer tap records an AnswerReq, and 500 ms later either the next question
 * or the advice step is shown. Submit sends the collected answers and the advice text to the
 * presenter, whose success callback opens the result screen.
 */
package com.bratetix.cpm.ui.selfcheck

import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.runnable.UIRunnableImpl
import com.bratetix.cpm.ui.selfcheck.entity.AnswerReq
import com.bratetix.cpm.ui.selfcheck.entity.AnswerResp
import com.bratetix.cpm.ui.selfcheck.entity.QuestionResp
import com.bratetix.cpm.ui.selfcheck.entity.SaveQuestionResp
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.orhanobut.logger.Logger
import com.dorrorel.widgets.LimitedListView.BaseViewHolder
import com.dorrorel.widgets.LimitedListView.LimitedListView
import com.dorrorel.widgets.LimitedListView.PowerAdapter
import com.dorrorel.widgets.layout.MultiStateLayout
import nucleus5.factory.RequiresPresenter

@RequiresPresenter(SelfCheckPresenter::class)
class SelfCheckFragment : BaseFragement<SelfCheckPresenter>(), SelfCheckInteractor {

    private val mIvShoulder by bindView<ImageView>(R.id.iv_shoulder)
    private val mIvElbow by bindView<ImageView>(R.id.iv_elbow)
    private val mIvKnee by bindView<ImageView>(R.id.iv_knee)
    private val mTvNum by bindView<TextView>(R.id.tv_num)
    private val mNsv by bindView<NestedScrollView>(R.id.nsv)
    private val mLlvOption by bindView<LimitedListView>(R.id.llv_option)
    private val mTvTitle by bindView<TextView>(R.id.tv_title)
    private val mEtAdvise by bindView<EditText>(R.id.et_advise)
    private val mTvSubmit by bindView<TextView>(R.id.tv_submit)
    private val mMsl by bindView<MultiStateLayout>(R.id.msl)
    /**
     * Questions for the selected part; null until the first successful load, and replaced on each
     * later load.
     */
    private var mData: List<QuestionResp>? = null
    /**
     * Position of the question on screen; recordAnswer reads it, so it must still point at the
     * tapped question when the answer is recorded.
     */
    private var mIndex: Int = 0
    /**
     * Answers in the order they were chosen, at most one per question; cleared only when a new
     * non-empty question list arrives.
     */
    private var mAnswerReqs = ArrayList<AnswerReq>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_self_check,
                inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Refetches each time the fragment becomes visible, choosing the code from the selected
        // image; since initView preselects the shoulder, the first request is "1".
        when {
            mIvShoulder.isSelected -> presenter.getQuestion("1")
            mIvElbow.isSelected -> presenter.getQuestion("0")
            else -> presenter.getQuestion("2")
        }
    }

    private fun initView() {
        // Stays loading until onSuccess or onFail sets another state.
        mMsl.state = MultiStateLayout.STATE_LOADING
        mMsl.failureView.setOnClick(500) { presenter.getQuestion(null) }
        mIvShoulder.isSelected = true
        mIvShoulder.setOnClick(10) {
            // A tap on the part already selected is ignored, so it neither reloads nor discards
            // answers already given.
            if (mIvShoulder.isSelected) {
                return@setOnClick
            }
            mIvShoulder.isSelected = true
            mIvElbow.isSelected = false
            mIvKnee.isSelected = false
            presenter.getQuestion("1")
        }
        mIvElbow.setOnClick(10) {
            if (mIvElbow.isSelected) {
                return@setOnClick
            }
            mIvShoulder.isSelected = false
            mIvElbow.isSelected = true
            mIvKnee.isSelected = false
            presenter.getQuestion("0")
        }
        mIvKnee.setOnClick(10) {
            if (mIvKnee.isSelected) {
                return@setOnClick
            }
            mIvShoulder.isSelected = false
            mIvElbow.isSelected = false
            mIvKnee.isSelected = true
            presenter.getQuestion("2")
        }
        // Sends whatever answers have been collected; goAdvise makes this button visible after the
        // last question.
        mTvSubmit.setOnClick(500) {
            val advice = mEtAdvise.text.toString()
            presenter.saveQuestion(mAnswerReqs, advice)
        }
    }

    /**
     * answerIndex is the tapped row's position in the current question's answer list; the entry
     * copies that option's text and score.
     */
    private fun recordAnswer(answerIndex: Int){
        val questionResp = mData?.get(mIndex)
        val answerReq = AnswerReq()
        answerReq.questionText = questionResp?.questionText
        answerReq.answerText = questionResp?.answer?.get(answerIndex)?.answerText
        answerReq.score = questionResp?.answer?.get(answerIndex)?.score
        mAnswerReqs.add(answerReq)
    }

    private fun showNext(index: Int) {
        val adapter = object : PowerAdapter<AnswerResp>(context, R.layout.item_self_check,
                mData?.get(index)?.answer) {
            override fun convert(holder: BaseViewHolder?, item: AnswerResp?) {
                val index: Int = holder?.position ?: 0
                holder?.setText(R.id.tv_title, item?.answerText)
                holder?.setOnClickListener(R.id.tv_title) {
                    Logger.t("jdoe").d("showNext setOnClickListener= $index")
                }
            }
        }
        val questionResp = mData?.get(index)
        // Zero-pads only when there are more than nine questions: index 2 of 12 shows "03", while
        // index 2 of 5 shows "3".
        val number = if (index < 9) {
            if ((mData?.size ?: 0) > 9) "0${index +1}" else "${index + 1}"
        } else {
            "${index + 1}"
        }
        // The total is questionSize, which counts the advice step, so five questions display as
        // "of 6".
        mTvNum.text = getString(R.string.text_self_check_num, number, questionSize)
        mTvTitle.text = questionResp?.questionText
        mLlvOption.adapter = adapter
        mNsv.scrollTo(0, 0)
        // Here index is the tapped row, which shadows the showNext parameter.
        mLlvOption.setOnItemClickListener { _, view, index, _ ->
            Logger.t("jdoe").d("showNext setOnItemClickListener= $index")
            // One answer a question: further taps wait for the next question's list.
            mLlvOption.setOnItemClickListener(null)
            view.isSelected = true
            recordAnswer(index)
            postDelay(object : UIRunnableImpl() {
                override fun uiRun() {
                    // With five questions, mIndex 4 gives 5 == size and the advice step follows;
                    // otherwise showNext installs a fresh click listener for the next question.
                    val index = mIndex + 1
                    // mIndex从0开始
                    if (index == mData?.size) {
                        goAdvise()
                    } else {
                        mIndex += 1
                        showNext(mIndex)
                    }
                }
            }, 500)
        }
    }

    private fun goAdvise() {
        // The advice step is numbered as the last step, e.g. 6 of 6 for five questions.
        mTvNum.text = getString(R.string.text_self_check_num, questionSize.toString(), questionSize)
        mLlvOption.visibility = View.GONE
        mEtAdvise.visibility = View.VISIBLE
        mTvSubmit.visibility = View.VISIBLE
    }

    private val questionSize: Int
        get() {
            // One more than the number of questions, for the advice step; 1 when nothing is
            // loaded.
            return (mData?.size ?: 0) + 1
        }

    /****************************** interactor **********************************/

    override fun onSuccess(data: List<QuestionResp>?) {
        // A null or empty list shows the empty state and leaves earlier questions and answers as
        // they were.
        if (data != null && data.isNotEmpty()) {
            mData = data
            // Switching parts restarts the questionnaire: earlier answers are dropped and the
            // advice step is hidden and emptied.
            mAnswerReqs.clear()
            mLlvOption.visibility = View.VISIBLE
            mEtAdvise.visibility = View.GONE
            mTvSubmit.visibility = View.GONE
            mEtAdvise.text = SpannableStringBuilder("")
            mIndex = 0
            showNext(mIndex)
            // The content state appears 500 ms after the first question has been rendered.
            postDelay(object : UIRunnableImpl() {
                override fun uiRun() {
                    mMsl.state = MultiStateLayout.STATE_CONTENT
                }
            }, 500)
        } else {
            mMsl.state = MultiStateLayout.STATE_EMPTY
        }
    }

    override fun onFail(msg: String) {
        mMsl.state = MultiStateLayout.STATE_FAILURE
        show(msg)
    }

    override fun onSaveQuestionSuccess(data: SaveQuestionResp?) {
        // Passes the returned score and remark, either of which may be null, to the result screen.
        CheckResultFragment.open(this, data?.score, data?.remark)
    }

    override fun onSaveQuestionFail(msg: String?) {
        show(msg)
    }
}
