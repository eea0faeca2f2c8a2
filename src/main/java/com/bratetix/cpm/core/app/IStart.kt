package com.bratetix.cpm.core.app

import android.os.Bundle

import com.bratetix.cpm.core.exception.UnsupportMethodException

import me.yokeyword.fragmentation.ISupportFragment

/**
 * The child methods and onFragmentResult throw by default, so an implementation must override
 * every one it supports.
 */
interface IStart {

    /**
     * 启动目标页面
     *
     * @param to 目标页面
     */
    fun start(to: ISupportFragment)

    /**
     * 以指定启动模式启动目标页面
     *
     * @param to 目标页面
     * @param launchMode 启动模式
     */
    fun start(to: ISupportFragment, launchMode: Int)


    /**
     * 启动目标页面，并获取回调结果，如销毁目标页面会 回调收到requestCode 和 result (RESULT_OK / RESULT_CANCELED)
     *
     * @param to          目标页面
     * @param requestCode 请求码
     */
    fun startForResult(from: ISupportFragment, to: ISupportFragment, requestCode: Int)

    /**
     * 启动目标页，并在目标页出栈时，关闭自己
     *
     * @param to 目标页面
     */
    fun startWithPop(to: ISupportFragment)



    /**
     * 在根Fragment中启动子Fragment，使用[ISupportFragment.STANDARD]启动
     *
     * @param to 目标页面
     */
    fun startChild(to: ISupportFragment) {
        // Goes through the two-argument overload, so it also throws unless that overload is
        // overridden.
        startChild(to, ISupportFragment.STANDARD)
    }


    /**
     * 在根Fragment中启动子Fragment
     *
     * @param to 目标页面
     * @param launchMode launchMode one of [.SINGLETASK], [.SINGLETOP], [.STANDARD].
     * <ul>
     * <li>[.STANDARD] : Create a new instance and push to the top of the its parent's stack.</li>
     * <li>[.SINGLETOP] : If its parent's stack's top is already an instance of the target Fragment, reuse it; or create a new one and push to the top of the its parent's stack.</li>
     * <li>[.SINGLETASK] : If the stack has target Fragment , pop to it; or create a new one and push to the top of the its parent's stack.</li>
     * </ul>
     */
    fun startChild(to: ISupportFragment, launchMode: Int) {
        throw UnsupportMethodException("${this::class.java}不支持该方法")
    }

    /**
     * 在根Fragment中启动子Fragment,获取结果通过onFragmentResult方法回传
     *
     * @param to          目标页面
     * @param requestCode 请求码
     */
    fun startChildForResult(from: ISupportFragment, to: ISupportFragment, requestCode: Int) {
        throw UnsupportMethodException("${this::class.java}不支持该方法")
    }

    /**
     * 在根Fragment中启动子Fragment,子Fragment出栈时，关闭自己
     *
     * @param to          目标页面
     */
    fun startChildWithPop(to: ISupportFragment) {
        throw UnsupportMethodException("${this::class.java}不支持该方法")
    }

    /**
     * Fragment回调
     *
     * @param requestCode 启动目标Fragment的请求码
     * @param resultCode  结果码
     * @param data        回传数据
     */
    fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Any implementation that receives results must override this.
        throw UnsupportMethodException("${this::class.java}不支持该方法")
    }


}
