/*
 * Source-only IntDef of the transition codes accepted by BaseActivity's start and finish
 * overloads; lint warns when any other int reaches an annotated parameter.
 */
package com.bratetix.cpm.base;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({ActivityAnim.HORIZONTAL, ActivityAnim.VERTICAL,
        ActivityAnim.ALPHA, ActivityAnim.NONE})
@Retention(RetentionPolicy.SOURCE)
public @interface ActivityAnim {
    int DEFAULT = 0;
    int HORIZONTAL = 1;
    int VERTICAL = 2;
    int ALPHA = 3;
    int NONE = 4;
}
