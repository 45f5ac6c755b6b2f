/*
 * Base activity that applies the saved language to each new context, builds the screen in a fixed
 * order (layout, then variables, then views) and can require a second back press to exit at the
 * root.
 */
package com.android.apps.views.activities

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import com.android.apps.R
import com.android.apps.extensions.toast
import com.android.apps.utils.getLocaleByLanguageCode
import com.android.apps.utils.prefs.defaultPrefs
import com.android.apps.utils.prefs.get
import com.android.apps.utils.updateBaseLocaleContext
import com.android.apps.views.fragments.main.SettingFragment
import java.util.Locale

abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    open val enablePressAgainToExit: Boolean = false

    /**
     * -1 means no back press has been recorded yet.
     */
    private var backPressedAt = -1L

    // Applies the saved language, as MainApplication does, so a recreated activity shows it.
    override fun attachBaseContext(newBase: Context) {
        // The stored code, or else the device language such as "en", goes through
        // getLocaleByLanguageCode, so "pt_BR" yields Locale("pt", "BR").
        super.attachBaseContext(
            updateBaseLocaleContext(
                newBase,
                newBase.defaultPrefs().get(
                    SettingFragment.KEY_LANGUAGE,
                    Locale.getDefault().language.toLowerCase()
                ).getLocaleByLanguageCode()
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize()
    }

    /**
     * setContentView runs before the two hooks so they can find views; an override of initialize
     * must keep that order.
     */
    open fun initialize() {
        setContentView(getLayoutId())
        initializeVariable()
        initializeViewComponent()
    }

    open fun initializeVariable() {}

    open fun initializeViewComponent() {}

    // At the root, the first back press only warns; a second one within 2 s exits.
    override fun onBackPressed() {
        // Only applies when the fragment back stack is empty; otherwise back pops as usual.
        if (enablePressAgainToExit && supportFragmentManager.backStackEntryCount == 0) {
            val now = SystemClock.elapsedRealtime()
            // A press at 10000 ms warns; one at 11500 ms (1500 later) exits, while one at 12500 ms
            // warns again and restarts the window.
            if (backPressedAt < 0 || now - backPressedAt > 2000) {
                backPressedAt = now
                toast(messageId = R.string.text_press_again_to_exit)
                return
            }
        }
        super.onBackPressed()
    }
}
