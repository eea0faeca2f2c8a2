/*
 * Shows a three-page swipeable guide whose last page leads the user on to login. On create it
 * turns off swipe-back on the host activity. Once the view exists, it binds the ViewPager to a
 * page-caching adapter and an indicator, then asks Dexter for network and storage permissions.
 * Each page takes its image, title and body from three parallel resource arrays by position, so
 * those arrays, the cache and getCount must all stay the same length. Tapping login on the last
 * page records in shared preferences that the guide was shown, opens login and calls finish.
 */
package com.bratetix.cpm.ui.guide

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bratetix.cpm.KEY_SHOW_GUIDE
import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContainerActivity
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.ui.login.LoginFragment
import com.bratetix.cpm.utils.SharePreferenceUtil
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.widgets.vp.ViewPagerIndicator

import me.yokeyword.fragmentation_swipeback.SwipeBackActivity

import nucleus5.presenter.Presenter

class GuideFragment : BaseFragement<Presenter<Any>>() {
    private val mVp: ViewPager by bindView(R.id.vp_guidance)
    private val mVpi: ViewPagerIndicator by bindView(R.id.vpi)
    /**
     * Inflated pages are cached in mItems by position and reused instead of re-inflated, in
     * whatever order the pager first asks for them.
     */
    private val mAdapter by lazy {
        // Three slots, one per page; a position of 3 or more would find no cached view and then
        // fail when storing into the array.
        val mItems = arrayOfNulls<View>(3)
        object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                // Pages are the View objects themselves, so identity comparison is enough.
                return view === `object`
            }

            override fun getCount(): Int {
                // Must equal the sizes of mItems, mImages, mTittles and mContents.
                return 3
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                var item: View? = mItems.getOrNull(position)
                if (item == null) {
                    // Not attached here, because the view is added to the container below.
                    item = LayoutInflater.from(context).inflate(R.layout.item_guide, mVp, false)
                    mItems[position] = item
                }
                // Image and texts are set again on every instantiation, including for a cached
                // view.
                item?.apply {
                    findViewById<View>(R.id.iv)?.let {
                        (it as? ImageView)?.setImageResource(mImages[position])
                    }
                    findViewById<View>(R.id.tv_tittle)?.let {
                        (it as? TextView)?.text = getString(mTittles[position])
                    }
                    findViewById<View>(R.id.tv_content)?.let {
                        (it as? TextView)?.text = getString(mContents[position])
                    }
                    val login = findViewById<View>(R.id.tv_login)?.let {
                        it as? TextView
                    }
                    findViewById<View>(R.id.tv_bottom)?.let {
                        it as? TextView
                    }.also {
                        // The bottom text shows only on the first page and is hidden on the
                        // others.
                        if (position == 0) {
                            it?.visibility = View.VISIBLE
                        } else {
                            it?.visibility = View.GONE
                        }
                    }
                    // With count 3, only position 2, the last page, shows the login button;
                    // earlier pages hide it.
                    if (position == count - 1) {
                        login?.visibility = View.VISIBLE
                        login?.setOnClick(500){
                            // Mark the guide as shown, then go on to login
                            SharePreferenceUtil.setValue(sGetApplicationContext(),KEY_SHOW_GUIDE,false)
                            LoginFragment.open(this@GuideFragment)
                            finish()
                        }
                    } else {
                        login?.let {
                            it.visibility = View.GONE
                        }
                    }
                    // A cached view can be added again only if destroyItem has already removed it;
                    // a view that still has a parent cannot be added to another.
                    container.addView(this)
                }
                // Non-null here, since it was either taken from the cache or just inflated.
                return item!!
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // Removes the cached view for this position, which is the same view returned as
                // the page object; it stays in mItems for reuse.
                container.removeView(mItems[position])
            }
        }
    }
    val mImages = intArrayOf(
            R.mipmap.guide_page_1,
            R.mipmap.guide_page_2,
            R.mipmap.guide_page_3
    )
    val mTittles = intArrayOf(
            R.string.text_guide_tittle_1,
            R.string.text_guide_tittle_2,
            R.string.text_guide_tittle_3
    )
    val mContents = intArrayOf(
            R.string.text_guide_content_1,
            R.string.text_guide_content_2,
            R.string.text_guide_content_3
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        (activity as? SwipeBackActivity)?.let {
            it.setSwipeBackEnable(false)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_guide, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initview()
        requestPermissios(sGetApplicationContext())
    }

    private fun initview() {
        mVp.adapter = mAdapter
        mVpi.setViewPager(mVp)
    }

    private fun requestPermissios(context: Context) {
        // Skips the request while another Dexter request is still in progress, so requests never
        // overlap.
        if(!Dexter.isRequestOngoing()){
            Dexter.checkPermissions(object : MultiplePermissionsListener{
                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
                    // Continues straight to the system prompt without showing any rationale.
                    token.continuePermissionRequest()
                }

                override fun onPermissionsChecked(report: MultiplePermissionsReport) {

                }

            },Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.INTERNET,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    companion object {
        fun open(context: ContextHelper) {
            // ContainerActivity is given this fragment's class name so that it hosts
            // GuideFragment, and it is started with the HORIZONTAL transition.
            val intent = Intent(context.context,ContainerActivity::class.java)
            intent.putExtra(ContainerActivity.ARG_CLASS_NAME,GuideFragment::class.java.name)
            context.startActivity(intent,BaseFragement.HORIZONTAL)
        }
    }
}
