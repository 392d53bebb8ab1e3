/*
 * Application class: when the process starts it initializes FastSave with the application context,
 * so the preference flags that other screens read and write (REMOVE_ADS, EEA_USER and others) are
 * ready before any activity runs. It also holds the app name, which the consent dialog shows, and
 * the ad, product and consent-text constants.
 */
package org.rentalor.allvideodownloader;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

public class MyApps extends Application {
    public static String appName;

    // Placeholders: the app's own AdMob ids and store product are set for a release build.
    public static final String ADMOB_PUBLISHER_ID = "pub-0000000000000000";
    public static final String ADS_ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
    public static final String ADS_ADMOB_FULLSCREEN_ID = "YOUR_ADMOB_FULLSCREEN_ID";
    public static final String remove_ads_sku = "remove_ads";
    public static final String Consent_Policy_url = "https://policies.google.com/technologies/partner-sites";
    public static final String desc_data = "Our ad partner will collect data and use a unique identifier on your device to show you ads.";

    @Override
    public void onCreate() {
        super.onCreate();
        FastSave.init(getApplicationContext());
    }
}
