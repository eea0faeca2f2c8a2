/*
 * The contract that activities and fragments share so that helpers can get a Context and start or
 * finish activities, optionally with an animation type.
 */
package com.bratetix.cpm.base;

import android.content.Context;
import android.content.Intent;

public interface ContextHelper{

    Context getContext();

    void finish();

    void finish(int animType);

    void startActivity(Intent intent);

    void startActivity(Intent intent, int animType);

    void startActivityForResult(Intent intent, int requestCode);

    void startActivityForResult(Intent intent, int requestCode, int animType);
}
