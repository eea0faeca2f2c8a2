/*
 * Shows one carousel page: a Fresco image loaded from a URL, with a position and a Parcelable
 * payload that go to the listener on a click and when the page becomes visible. The factories pack
 * these values into arguments, onCreate reads them back, and onCreateView finds the image view and
 * starts the first load. Fresco's result callbacks set isLoadSuccess. Later, onSupportVisible
 * loads the image again while that flag is false, and onLazyInitView loads it again in every case.
 */
package com.bratetix.cpm.widgets.carouselfigure;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bratetix.cpm.R;
import com.bratetix.cpm.base.BaseFragement;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.dorrorel.core.carouselfigure.ICarouselFigureListener;

/**
 * banner
 */
public class CarouselFigureFragment<T extends Parcelable> extends BaseFragement {

    private static final String KEY_POSITION = "position";
    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";
    private static final String KEY_DATA = "data";
    /**
     * This becomes true only after Fresco reports a final image. It stays false while a load is
     * still running, so a page that becomes visible then starts another load.
     */
    private boolean isLoadSuccess;
    private SimpleDraweeView mSdv;
    private int mPosition;
    private String mUrl;
    private T mData;
    private ICarouselFigureListener<T> mListener;

    /**
     * Position, URL and payload go into the arguments so they survive when the system recreates
     * the fragment.
     */
    public static <T extends Parcelable> CarouselFigureFragment<T> newInstance
            (int position, String url, T data) {
        CarouselFigureFragment<T> fragment = new CarouselFigureFragment<>();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POSITION, position);
        bundle.putString(KEY_URL, url);
        bundle.putParcelable(KEY_DATA, data);
        fragment.setArguments(bundle);
        return fragment;
    }


    public static <T extends Parcelable> CarouselFigureFragment<T> newInstance
            (int position, String title, String url, T data) {
        CarouselFigureFragment<T> carouselFigureFragment = new CarouselFigureFragment<>();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        args.putString(KEY_TITLE, title);
        args.putString(KEY_URL, url);
        args.putParcelable(KEY_DATA, data);
        carouselFigureFragment.setArguments(args);
        return carouselFigureFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the fields keep their defaults: position 0, and URL and data null.
        if (arguments != null) {
            mPosition = arguments.getInt(KEY_POSITION);
            mUrl = arguments.getString(KEY_URL);
            mData = arguments.getParcelable(KEY_DATA);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) setContentView(R.layout.item_banner, inflater, container);
        mSdv = (SimpleDraweeView) root.findViewById(R.id.sdv_item_banner);
        // mSdv must be found before lazyLoad runs, because lazyLoad sets the controller and the
        // click listener on it.
        lazyLoad();
        return root;
    }

    private void lazyLoad() {
        // Each call builds a new controller for mUrl and replaces the view's previous controller.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id,
                                                @javax.annotation.Nullable ImageInfo imageInfo,
                                                @javax.annotation.Nullable Animatable anim) {
                        // The result is forwarded to the fragment's public methods, which keep
                        // isLoadSuccess up to date.
                        CarouselFigureFragment.this.onFinalImageSet(id, imageInfo, anim);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        CarouselFigureFragment.this.onFailure(id, throwable);
                    }

                }).setUri(mUrl)
                .build();
        mSdv.setController(controller);
        mSdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is read at click time, so setListener may be called after the view is
                // built.
                if (mListener != null)
                    mListener.onImageClick(v, mData, mPosition);
            }
        });
    }

    public void onFinalImageSet(String id, @javax.annotation.Nullable ImageInfo imageInfo, @javax.annotation.Nullable Animatable anim) {
        isLoadSuccess = true;
    }

    public void onFailure(String id, Throwable throwable) {
        isLoadSuccess = false;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // onSelected is sent before any reload, with the current view, payload and position.
        if (mListener != null)
            mListener.onSelected(mSdv, mData, mPosition);
        // This reloads after a failure, and also when the image has not arrived yet.
        if (!isLoadSuccess) {
            lazyLoad();
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // This loads again even if onCreateView has already started a load.
        lazyLoad();
    }

    public void setListener(ICarouselFigureListener<T> listener) {
        // The listener may be null; each use checks it first.
        mListener = listener;
    }


}
