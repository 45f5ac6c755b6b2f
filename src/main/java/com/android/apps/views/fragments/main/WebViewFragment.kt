package com.android.apps.views.fragments.main

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.MenuItem
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import com.android.apps.R
import com.android.apps.repository.uiconfig.UIConfigRepository
import com.android.apps.services.music.MusicStreamingServices
import com.android.apps.views.fragments.BaseFragment
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import java.net.URISyntaxException

class WebViewFragment : BaseFragment() {

    // Hands intent:// links to a matching app, or opens the browser fallback web page instead.
    private fun isOverrideURLLoading(view: WebView?, sUrl: String): Boolean {
        if (sUrl.startsWith("intent://")) {
            try {
                // A malformed link makes parseUri throw URISyntaxException. The catch then falls
                // through to return false, so the WebView tries to load the URL itself.
                val intent = Intent.parseUri(sUrl, Intent.URI_INTENT_SCHEME)
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // Clearing component and selector means the intent resolves only by its
                    // action, data and categories, never to a component named inside the link.
                    intent.component = null
                    intent.selector = null
                    view?.stopLoading()

                    val packageManager: PackageManager? = context?.packageManager
                    val info: ResolveInfo? = packageManager?.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    if (info != null) {
                        context?.startActivity(intent)
                    } else {
                        // Runs when no activity matches. A missing browser_fallback_url extra
                        // gives a null scheme, which is not in the list, so nothing is launched.
                        val fallbackUri = intent.getStringExtra("browser_fallback_url")?.let { Uri.parse(it) }
                        if (fallbackUri?.scheme in listOf("http", "https")) {
                            val browserIntent = Intent(Intent.ACTION_VIEW, fallbackUri).addCategory(Intent.CATEGORY_BROWSABLE)
                            context?.startActivity(browserIntent)
                        }
                    }
                    return true
                }
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }
        }
        return false
    }

    fun canGoBack(): Boolean {
        return requireView().findViewById<WebView>(R.id.webview).canGoBack()
    }

    override fun initialViewComponent() {

        requireView().findViewById<WebView>(R.id.webview).apply {
            settings.apply {
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
                domStorageEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                javaScriptEnabled = true
            }

            webChromeClient = object : WebChromeClient() {}
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    Log.w("WebView","LoadedFinished")
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    e: WebResourceError?
                ) {
                    super.onReceivedError(view, request, e)
                    Log.w("WebView","Error:$e")
                }

                // Newer platform versions call this request-based overload and older ones call the
                // String overload below. Both share the same handling.
                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                    return isOverrideURLLoading(view, request.url.toString())
                }

                @Suppress("DEPRECATION")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                    return isOverrideURLLoading(view, url)
                }
            }
        }

        requireView().findViewById<Toolbar>(R.id.toolbar_fragment).setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // The item ids named after layout wrappers map to reload, forward and back in that
                // order. Forward and back only move when history allows it.
                when(item.itemId) {
                    R.id.layout_main_wrapper -> {
                        requireView().findViewById<WebView>(R.id.webview).reload()
                    }
                    R.id.layout_ad_wrapper -> {
                        if (requireView().findViewById<WebView>(R.id.webview).canGoForward()) {
                            requireView().findViewById<WebView>(R.id.webview).goForward()
                        }
                    }
                    R.id.layout_ad_choice_wrapper -> {
                        if (requireView().findViewById<WebView>(R.id.webview).canGoBack()) {
                            requireView().findViewById<WebView>(R.id.webview).goBack()
                        }
                    }
                }
                // Every click counts as handled, including ids that match no branch.
                return true;
            }
        })

        // The page loads after both clients are set, so the first navigation already passes
        // through isOverrideURLLoading.
        requireView().findViewById<WebView>(R.id.webview).loadUrl(configRepository.getWebViewURL())

        KeyboardVisibilityEvent.setEventListener(
            requireActivity(), this,
            object : KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(visible: Boolean) {
                    // The mapping is inverted on purpose. A shown keyboard sends ACTION_INVISIBLE
                    // and a hidden keyboard sends ACTION_VISIBLE.
                    val actionString = if (visible) MusicStreamingServices.ACTION_INVISIBLE else MusicStreamingServices.ACTION_VISIBLE
                    MusicStreamingServices.sendCommand(requireContext(), actionString)
                }
            }
        )
    }

    override fun onBackPressed() {
        // On the first page of history, the press goes to BaseFragment's handling instead.
        if (canGoBack()) requireView().findViewById<WebView>(R.id.webview).goBack()
        else super.onBackPressed()
    }

    override fun getLayoutId(): Int = R.layout.fragment_web_view

    /**
     * Created on first use, which is the loadUrl call in initialViewComponent.
     */
    private val configRepository: UIConfigRepository by lazy { createConfigRepository() }

    private fun createConfigRepository() = UIConfigRepository.getInstance()
}
