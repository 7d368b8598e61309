/*
 * Shows a web page in a WebView, taking its address from the bundle_url intent extra. The
 * companion helpers start this screen with a fixed address for the privacy policy, the privacy
 * site or the terms of service.
 */
package com.velritra.calories.function.privacy

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ui2.BaseViewModel
import app.ui2.BaseViewModelActivity
import com.caloriescounter.tracker.healthy.R
import app.options.stringOrDefault

class PrivacyActivity : BaseViewModelActivity<BaseViewModel>() {

    private var layoutRes: Int = R.layout.activity_privacy
    private val wvPrivacy: WebView get() = findViewById(R.id.wvPrivacy)

    override fun getLayoutId(): Int = layoutRes
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    /**
     * JavaScript is enabled for the loaded page, and SuppressLint silences the lint warning that
     * this setting raises.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun init() {
        wvPrivacy.settings.apply {
            javaScriptEnabled = true
            loadsImagesAutomatically = true
        }
        wvPrivacy.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        wvPrivacy.webViewClient = WebViewClient()
        // The extra is read through stringOrDefault, so a launch without bundle_url still reaches
        // loadUrl with that fallback value.
        wvPrivacy.loadUrl(intent.getStringExtra("bundle_url").stringOrDefault())
    }

    /**
     * The helpers differ only in the address stored under bundle_url, the same key that init reads
     * back.
     */
    companion object {
        fun launchPrivacyPolicy(context: Context) {
            context.startActivity(
                Intent(context, PrivacyActivity::class.java)
                    .putExtra(
                        "bundle_url",
                        "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/privacy_policy.html?alt=media&token=YOUR_TOKEN",
                    ),
            )
        }

        fun launchPrivacyPolicySite(context: Context) {
            context.startActivity(
                Intent(context, PrivacyActivity::class.java)
                    .putExtra("bundle_url", "https://sites.google.com/view/example-privacy-policy/home"),
            )
        }

        fun launchTermsOfService(context: Context) {
            context.startActivity(
                Intent(context, PrivacyActivity::class.java)
                    .putExtra("bundle_url", "https://sites.google.com/view/example-terms-of-service/home"),
            )
        }
    }
}
