/*
 * Shows one training history record. onBindView reads the entity's mTrainListItemResp and sets its
 * date and time as they are. It formats the angles, average heart rate, speed and training length
 * through string resources, and passes a click on the row to the listener with that record.
 */
package com.bratetix.cpm.ui.trainingData.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick

/**
 * 训练历史（详情）
 *
 * @property parent
 */
class TrainingHistoryHolder(parent: ViewGroup) : BaseViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.item_training_history, parent, false
    )
) {
    var parent: ViewGroup = parent

    /**
     * 历史数据
     * */
    private val mTvTimeData: TextView by bindView(this, R.id.tv_time_data)
    private val mTvTimeHour: TextView by bindView(this, R.id.tv_time_hour)
    private val mTvExtendedAngle: TextView by bindView(this, R.id.tv_extended_angle)
    private val mTvFlexionAngle: TextView by bindView(this, R.id.tv_flexion_angle)
    private val mTvHeartRate: TextView by bindView(this, R.id.tv_heart_rate)
    private val mTvSpeed: TextView by bindView(this, R.id.tv_speed)
    private val mTvTrainingTime: TextView by bindView(this, R.id.tv_training_time)

    fun onBindView(
        data: TrainingMultiItemEntity?,
        listener: TrainingDataAdapter.TrainingDataClickListener,
        vararg args: Any
    ) {
        data?.let { it ->
            it.mTrainListItemResp?.let {
                mTvTimeData.text = it.date
                mTvTimeHour.text = it.time

                // Both angles use the text_angle_2 format, so the two rows differ only in which
                // field fills the placeholder.
                mTvExtendedAngle.text =
                    itemView.context.getString(R.string.text_angle_2, it.stretchAngle)
                mTvFlexionAngle.text =
                    itemView.context.getString(R.string.text_angle_2, it.bucklingAngle)
                mTvHeartRate.text =
                    itemView.context.getString(R.string.text_average_heartrate_2, it.averageRate)
                mTvSpeed.text =
                    itemView.context.getString(R.string.text_train_speed, it.runningVelocity)
                mTvTrainingTime.text =
                    itemView.context.getString(R.string.text_train_time, it.trainLength)

                // The click reports the TrainDayResp captured when the row was bound, and each
                // bind sets the handler again, so a reused row reports its latest record.
                itemView.setOnClick(100) {
                    listener.onHistoryItemClick(it)
                }
            }
        }
    }
}
