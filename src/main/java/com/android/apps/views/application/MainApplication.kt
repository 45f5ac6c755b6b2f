/*
 * Sets up app-wide state at process start: it wraps the base context in the saved interface
 * language, then in onCreate initializes preferences, Realm, AdMob, Audience Network and OneSignal
 * push, in that order. A tapped notification that carries a video id is saved to default
 * preferences under MainActivity's key.
 */
package com.android.apps.views.application

import android.content.Context

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication

import com.android.apps.R
import com.android.apps.realm.RealmUtils
import com.android.apps.utils.getLocaleByLanguageCode
import com.android.apps.utils.prefs.Preferences
import com.android.apps.utils.prefs.defaultPrefs
import com.android.apps.utils.prefs.get
import com.android.apps.utils.prefs.put
import com.android.apps.utils.updateBaseLocaleContext
import com.android.apps.views.activities.main.MainActivity
import com.android.apps.views.fragments.main.SettingFragment
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.onesignal.OneSignal

import java.util.Locale

class MainApplication : MultiDexApplication() {
    /**
     * This runs before onCreate and so before Preferences.inject, which is why the language is
     * read from base itself; with nothing stored, a device language of "EN" is lowercased to "en"
     * before becoming a Locale.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(
                updateBaseLocaleContext(
                        base,
                        base.defaultPrefs().get(
                                SettingFragment.KEY_LANGUAGE,
                                Locale.getDefault().language.toLowerCase()
                        ).getLocaleByLanguageCode()
                )
        )
    }

    private fun initializeHelper() {
        val context = applicationContext

        // Preferences must be injected before initOneSignal, because the notification handler
        // writes through Preferences.default.
        Preferences.inject(context)
        RealmUtils.initialize(context)
        MobileAds.initialize(
                context,
                context.getString(R.string.admob_app_id)
        )

        AudienceNetworkAds.initialize(context)
        AdSettings.addTestDevice("TEST_DEVICE_ID_HASH")

        initOneSignal()
    }

    private fun initOneSignal() {
        // Notifications that arrive while the app is in the foreground still show as system
        // notifications, and a missing or empty video_id is dropped without writing anything.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler { result ->
                    // MainActivity plays the stored video on resume.
                    result.notification?.payload?.additionalData?.optString("video_id")
                            ?.takeIf { it.isNotEmpty() }
                            ?.also { Preferences.default.put(MainActivity.KEY_NOTIFICATION_VIDEO_ID, it) }
                }
                .init()
    }

    override fun onCreate() {
        super.onCreate()
        initializeHelper()
        // Enables vector drawables to be loaded from resources on older platform versions through
        // AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }
}
