/*
 * Lets a component consume the back key before the default handling runs.
 */
package com.bratetix.cpm.base;

public interface BackPressedListener {

    /**
     * 监听返回键
     * @return true:已经处理了返回键的逻辑，不需要再往上传递
     */
    boolean onBackPressed();
}
