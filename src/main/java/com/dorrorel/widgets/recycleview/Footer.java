package com.dorrorel.widgets.recycleview;

import android.content.Context;

/**
 * State constants are 1, 2 and 3, each a distinct value.
 */
public interface Footer {

    int STATE_LOADING = 1;
    int STATE_FAILURE = 1 << 1;
    int STATE_IDLE = 3;

    void init(Context context);

    void setLoading();

    void setFailure();

    void setIdle();

    boolean isLoading();

    boolean isFailure();

    boolean isIdle();

}
