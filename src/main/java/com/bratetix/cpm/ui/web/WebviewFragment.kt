/*
 * Shows one web page in a full screen. The companion's open puts the URL in a Bundle under KEY_URL
 * and has FragmentContainerActivity host this fragment. onCreate reads the URL back into mUrl, and
 * after the view is inflated initWebview wires the back button, configures the WebView and loads
 * mUrl. The URL has to be read in onCreate because initWebview loads whatever mUrl holds when
 * onViewCreated runs.
 */
package com.bratetix.cpm.ui.web

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.base.FragmentContainerActivity
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick

import nucleus5.presenter.Presenter

class WebviewFragment : BaseFragement<Presenter<*>>() {
    companion object {
        const val KEY_URL = "url"
        fun open(context: ContextHelper, url: String) {
            val bundle = Bundle()
            bundle.putString(KEY_URL, url)
            // The class name is passed rather than an instance, so the URL reaches the fragment
            // only through this bundle.
            FragmentContainerActivity.open(context, WebviewFragment::class.java.name, bundle, BaseFragement.HORIZONTAL)
        }
    }

    private val mIvBack by bindView<ImageView>(R.id.iv_left)
    private val mWebview by bindView<WebView>(R.id.webview)

    private var mUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is null when the fragment starts without arguments or without a KEY_URL entry.
        mUrl = arguments?.getString(KEY_URL)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return setContentView(R.layout.fragment_webview, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWebview()
    }

    private fun initWebview() {
        // This goes through the shared debounce, so a tap within 1500 ms of any other accepted
        // debounced click is ignored.
        mIvBack.setOnClick {
            finish()
        }
        mWebview.apply {
            settings.apply {
                setSupportZoom(false)
                // Fixing this at 100 percent keeps the system font size from rescaling page text.
                textZoom = 100
                //调整到适合webview的大小
                useWideViewPort = true
                // 缩放至屏幕的大小
                loadWithOverviewMode = true
                setDomStorageEnabled(true)
                domStorageEnabled = true
                defaultTextEncodingName = "UTF-8"
                allowContentAccess = true
                allowFileAccess = true
                // File access is allowed, but pages loaded from file URLs still may not read other
                // files or other origins.
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Compatibility mode lets an HTTPS page load some HTTP subresources. The
                    // version check is there because this setting exists only from Lollipop.
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
            }
            webViewClient = object : WebViewClient() {
                // Returning false lets the WebView follow every link itself, so navigation stays
                // on this screen.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    return false
                }
            }
            webChromeClient = WebChromeClient()
            loadUrl(mUrl)
        }
    }
}
