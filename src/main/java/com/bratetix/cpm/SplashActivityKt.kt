package com.bratetix.cpm

const val KEY_SHOW_GUIDE = "showGuide"
/**
 * Stored under "phone". Renaming the string would lose the saved login for existing installs.
 */
const val KEY_LOGIN_NAME = "phone"
const val KEY_PERFECT_INFO = "perfectInfo"
const val KEY_AUTHORIZATION = "authorization"
const val KEY_USER_ICON = "userIcon"
@Deprecated(message = "使用了个人中心接口，暂时不用")
const val KEY_USER_NAME = "userName"
@Deprecated(message = "使用了个人中心接口，暂时不用")
const val KEY_CITY_NAME = "cityName"
