/*
 * Holds the asset file name that PlaceHolderView loads its looping Lottie animation from.
 */
package com.dorrorel.widgets.layout;

public class LottieUtil {
    public static final String LOADING_FILE_NAME = "loading.json";
}
