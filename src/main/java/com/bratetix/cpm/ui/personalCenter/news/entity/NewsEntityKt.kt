package com.bratetix.cpm.ui.personalCenter.news.entity

// type
const val ITEM_TYPE_NEWS = 50
