package com.bratetix.cpm.core.app

import android.os.Bundle
import android.view.ViewGroup

/**
 * onContentViewBind must return a View or an Int layout ID. Anything else throws.
 */
interface IUIBinder {

    /**
     * 绑定布局
     *
     * @param parent 父容器
     * @param savedInstanceState 保存的状态
     * @return View或者布局ID
     */
    fun onContentViewBind(parent: ViewGroup?, savedInstanceState: Bundle?): Any

    /**
     * 是否跳过onContentViewBind的布局绑定
     */
    fun isOnContentViewBindIgnored(): Boolean = false
}
