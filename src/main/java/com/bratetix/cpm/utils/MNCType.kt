package com.bratetix.cpm.utils

/**
 * Chosen by getMobileType from the MNC digits; OTHER also covers unknown or unreadable operators.
 */
enum class MNCType {
    /**
     * 其他网络运营商
     */
    OTHER,
    /**
     * 中国移动
     */
    CMCC,
    /**
     * 中国联通
     */
    CUCC,
    /**
     * 中国电信
     */
    CTCC
}
