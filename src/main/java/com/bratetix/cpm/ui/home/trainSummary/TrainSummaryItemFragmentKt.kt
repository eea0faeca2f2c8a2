package com.bratetix.cpm.ui.home.trainSummary

/**
 * TrainSummaryItemFragment
 **/
const val KEY_TRAIN_DATA = "trainData"
