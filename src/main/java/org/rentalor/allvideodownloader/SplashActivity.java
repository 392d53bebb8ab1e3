/*
 * Runs the launch screen, decides whether ads will be shown, and then opens HomeActivity. setView
 * starts in-app billing setup and reads the FastSave flags: a stored ad-removal purchase leads to
 * a short timed jump home, and otherwise the ad path runs. When the device is online and consent
 * has not been recorded, that path first goes through the consent SDK and, if needed, a custom
 * consent dialog. The dialog can record personalized or non-personalized consent, start the
 * remove-ads purchase, or exit the process. The ad path races a 15-second timeout against an
 * interstitial load, and the Ad_Show flag lets only the first of them navigate.
 */
package org.rentalor.allvideodownloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.rentalor.allvideodownloader.eu.Eu_Consent_Dailog;
import org.rentalor.allvideodownloader.inapppurchase.IabHelper;
import org.rentalor.allvideodownloader.inapppurchase.IabResult;
import org.rentalor.allvideodownloader.inapppurchase.Purchase;

public class SplashActivity  extends Activity {
    /**
     * Created afresh in each LoadAd call; the listener reads it to check that the ad loaded and to
     * show it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Built in LoadAd, with or without the non-personalized extra depending on
     * SHOW_NON_PERSONALIZE_ADS.
     */
    AdRequest interstitial_adRequest;
    String TAG="SplashActivity :";
    /**
     * True from the moment an ad load starts until something navigates to HomeActivity. The
     * timeout, the load-failure fallback and the loaded-ad callback each go on only while it is
     * true, and each navigation clears it, so only the first of them opens HomeActivity.
     */
    boolean Ad_Show=false;
    /**
     * Set up in setView, then used for the remove-ads purchase and to route purchase results from
     * onActivityResult.
     */
    private IabHelper buyHelper;
    /**
     * Request code passed to the purchase flow so that its result can be matched in
     * onActivityResult.
     */
    protected static final int BUY_REQUEST_CODE = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title and fullscreen window flags are set before setContentView, since window
        // features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setView();
    }

    /**
     * Chooses the launch path from stored flags. With REMOVE_ADS set it skips ads entirely.
     * Otherwise an online device without recorded consent goes through DoConsentProcess, and an
     * offline device, or one with ADS_CONSENT_SET, goes straight to the ad path.
     */
    private void setView() {
        // Stored statically so the consent dialog can show the app name.
        MyApps.appName=getApplicationContext().getString(R.string.app_name);
        buyHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Billing setup runs asynchronously and its result is only logged; no other path here
        // waits on it.
        buyHelper.startSetup(new
                                     IabHelper.OnIabSetupFinishedListener() {
                                         public void onIabSetupFinished(IabResult result)
                                         {
                                             if (!result.isSuccess()) {
                                                 Log.e(TAG,"In-MyApp setup Failed: " + result);
                                             } else {
                                                 Log.e(TAG,"In-app setup OK");
                                             }
                                         }
                                     });


       if(! FastSave.getInstance().getBoolean("REMOVE_ADS"))
       {
           if(Eu_Consent_Dailog.isOnline(SplashActivity.this)){
               if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET"))
               {
                   ContinueAdsProcess();
               }
               else
               {
                   DoConsentProcess();
               }
           }
           else
           {
               // Offline devices skip the consent request and still try to load an ad, using
               // whatever SHOW_NON_PERSONALIZE_ADS value is stored.
               ContinueAdsProcess();
           }
       }
       else
       {
           ContinueWithoutAdsProcess();
       }
    }

    /**
     * Asks the consent SDK for the user's status for the publisher ID. Outside the EEA, or with a
     * stored PERSONALIZED or NON_PERSONALIZED status, it records the flags and continues to ads.
     * An UNKNOWN status inside the EEA or at an unknown location opens the consent dialog instead.
     */
    private void DoConsentProcess() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(SplashActivity.this);
        String[] publisherIds = {MyApps.ADMOB_PUBLISHER_ID};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                boolean inEEA = ConsentInformation.getInstance(SplashActivity.this).isRequestLocationInEeaOrUnknown();
                // isRequestLocationInEeaOrUnknown also returns true when the location cannot be
                // determined, so those users are handled as EEA users.
                if (inEEA) {
                    Log.e(TAG, "User is from EEA!");
                    // EEA_USER is only written here; nothing in this class reads it.
                    FastSave.getInstance().saveBoolean("EEA_USER", true);
                    if (consentStatus == ConsentStatus.PERSONALIZED) {
                        Log.e("Consent Status :", "User approve PERSONALIZED Ads!");
                        ConsentInformation.getInstance(SplashActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", false);
                        // ADS_CONSENT_SET makes later launches skip this consent request.
                        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                        ContinueAdsProcess();
                    } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        Log.e(TAG, "User approve NON_PERSONALIZED Ads!");
                        ConsentInformation.getInstance(SplashActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
                        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                        ContinueAdsProcess();
                    } else if (consentStatus == ConsentStatus.UNKNOWN) {
                        // For UNKNOWN the only step taken is the dialog, so navigation waits until
                        // the user picks an option there.
                        Log.e(TAG, "User has neither granted nor declined consent!");
                        ShowAdMobConsentDialog(false);
                    }
                } else {
                    Log.e(TAG, "User is not from EEA!");
                    FastSave.getInstance().saveBoolean("EEA_USER", false);
                    // Non-EEA users get no consent flags written, so ADS_CONSENT_SET stays false
                    // and this request repeats on the next online launch.
                    ContinueAdsProcess();
                }

            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.e("Consent Status :", "Status Failed :"+errorDescription);
                // On failure the stored REMOVE_ADS flag decides the path, so a network error does
                // not leave the splash screen stuck.
                if (! FastSave.getInstance().getBoolean("REMOVE_ADS"))
                {
                    ContinueAdsProcess();
                }
                else
                {
                    ContinueWithoutAdsProcess();
                }
            }
        });
    }

    /**
     * Shows the custom consent dialog. The flag controls whether back or an outside tap can
     * dismiss it; DoConsentProcess passes false, so the user must choose one of the four actions.
     */
    public void ShowAdMobConsentDialog(boolean outsideClickCancleable) {

        final Dialog eu_consent_dialog = new Dialog(this, R.style.TransparentBackground);
        eu_consent_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        eu_consent_dialog.setContentView(R.layout.consent);
        eu_consent_dialog.setCancelable(outsideClickCancleable);

        TextView eudialog_txt_appname=(TextView) eu_consent_dialog.findViewById(R.id.eudialog_txt_appname);
        TextView eudialog_txt_care=(TextView) eu_consent_dialog.findViewById(R.id.eudialog_txt_care);
        TextView eudialog_txt_askcontinue=(TextView) eu_consent_dialog.findViewById(R.id.eudialog_txt_askcontinue);
        TextView eudialog_txt_desc=(TextView) eu_consent_dialog.findViewById(R.id.eudialog_txt_desc);
        TextView eudialog_lbl_learnmore=(TextView) eu_consent_dialog.findViewById(R.id.eudialog_lbl_learnmore);

        RelativeLayout eudialog_rel_continue=(RelativeLayout) eu_consent_dialog.findViewById(R.id.eudialog_rel_continue);
        RelativeLayout eudialog_rel_irrelevant=(RelativeLayout) eu_consent_dialog.findViewById(R.id.eudialog_rel_irrelevant);
        RelativeLayout eudialog_rel_removeads=(RelativeLayout) eu_consent_dialog.findViewById(R.id.eudialog_rel_removeads);
        RelativeLayout eudialog_rel_exit=(RelativeLayout) eu_consent_dialog.findViewById(R.id.eudialog_rel_exit);

        eudialog_txt_appname.setText(MyApps.appName);
        eudialog_txt_care.setText("We care about your privacy & data security.We keep this app free by showing ads.");
        eudialog_txt_askcontinue.setText("Can we continue to use your data to tailor ads for you?");
        eudialog_txt_desc.setText(MyApps.desc_data);

        eudialog_rel_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each action cancels the dialog first so that it is gone before the next step
                // starts.
                eu_consent_dialog.cancel();
                String msg_thankyou=getString(R.string.thank_you);
                Eu_Consent_Dailog.ShowSuccessToast(SplashActivity.this,msg_thankyou);
                // Same flags as the PERSONALIZED branch of DoConsentProcess, so the next launch
                // goes straight to ads.
                ConsentInformation.getInstance(SplashActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", false);
                FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                ContinueAdsProcess();
            }
        });

        eudialog_rel_irrelevant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eu_consent_dialog.cancel();
                String msg_thankyou=getString(R.string.thank_you);
                Eu_Consent_Dailog.ShowSuccessToast(SplashActivity.this,msg_thankyou);
                // Non-personalized choice: SHOW_NON_PERSONALIZE_ADS makes LoadAd attach the npa=1
                // extra.
                ConsentInformation.getInstance(SplashActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
                FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                ContinueAdsProcess();
            }
        });
        eudialog_rel_removeads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eu_consent_dialog.cancel();
                // No consent is recorded here; the purchase result decides what happens next.
                InappProductProcess(MyApps.remove_ads_sku);
            }
        });
        eudialog_rel_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eu_consent_dialog.cancel();
                ExitApp();
            }
        });
        eudialog_lbl_learnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the policy URL in whatever app handles ACTION_VIEW, while the dialog stays
                // open behind it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyApps.Consent_Policy_url));
                startActivity(intent);
            }
        });
        eu_consent_dialog.show();

    }


    /**
     * Starts the Google Play purchase flow for the given SKU with an empty developer payload.
     * Success, or a response of 7, which the code reports as already purchased, sets REMOVE_ADS
     * and goes home without ads. Results reported as failures exit the app, and exceptions thrown
     * inside the callback are only printed.
     */
    private void InappProductProcess(final String productId) {

        buyHelper.launchPurchaseFlow(this,productId,BUY_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener(){
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                try
                {
                    if (result.isSuccess())
                    {
                        String msg_success="Ads removed successfully!";
                        Eu_Consent_Dailog.ShowSuccessToast(SplashActivity.this,msg_success);
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        ContinueWithoutAdsProcess();
                    }
                    else
                    if (result.getResponse() == 7)
                    {
                        String msg_item_already_purchased="Item already purchased.";
                        Eu_Consent_Dailog.ShowSuccessToast(SplashActivity.this,msg_item_already_purchased);
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        ContinueWithoutAdsProcess();
                    }
                    else if (result.isFailure()) {
                        Log.e(TAG,"In-MyApp purchase failed!");
                        // The dialog is already gone and no navigation is scheduled, so a failed
                        // purchase ends the process.
                        ExitApp();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, "");
    }


    /**
     * Hands the result to buyHelper so that the purchase listener above gets called; results it
     * does not claim fall through to the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // buyHelper is set in setView during onCreate, so this guard only matters if a result
        // arrives without it.
        if (buyHelper == null) {
            return;
        }

        if (!buyHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    /**
     * The ad path. A 15-second timeout is posted before the load starts, and it goes home only if
     * no other path has already navigated. Example: if the ad loads at 4 s, onAdLoaded clears
     * Ad_Show and shows the ad, so the timer at 15 s does nothing; if nothing answers, the timer
     * opens HomeActivity at 15 s.
     */
    private void ContinueAdsProcess() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Ad_Show){
                    HomeScreen();
                }
            }
        },15000);
        LoadAd();
    }


    /**
     * No-ads path: a fixed 3-second splash, then HomeActivity. There is no Ad_Show check because
     * no other navigation is scheduled on this path.
     */
    private void ContinueWithoutAdsProcess() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeScreen();
            }
        },3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the request, then starts the load. When SHOW_NON_PERSONALIZE_ADS is stored, the npa=1
     * extra asks AdMob for non-personalized ads.
     */
    private void LoadAd() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS")) {
            interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        else
        {
            interstitial_adRequest = new AdRequest.Builder().build();
        }
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(MyApps.ADS_ADMOB_FULLSCREEN_ID);
        interstitialAd.loadAd(interstitial_adRequest);
        // Set right after the load starts. The 15-second timer posted just before reads it only
        // later, so it sees true unless a navigation has cleared it.
        Ad_Show=true;
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // HomeActivity is started without finishing this activity so that it sits under
                // the interstitial; the splash finishes in onAdClosed once the ad is dismissed.
                if(interstitialAd.isLoaded() && Ad_Show) {
                    HomeScreenWithoutFinish();
                    Ad_Show=false;
                    interstitialAd.show();
                    // Requests no transition animation for the screen change.
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // After a failed load the splash waits 3 more seconds, then goes home if the
                // 15-second timer has not already done so. Example: a failure at 2 s leads home at
                // 5 s, and the timer at 15 s then sees Ad_Show false.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(Ad_Show){
                            HomeScreen();
                        }
                    }
                },3000);
            }

            public void onAdClosed() {
                // The splash stays under the ad until the ad closes; HomeActivity was already
                // started in onAdLoaded.
                finish();
            }

            public void onAdOpened() {
                super.onAdOpened();
            }

            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

        });
    }

    /**
     * Used while the interstitial is shown; this activity stays alive until onAdClosed finishes
     * it.
     */
    private void HomeScreenWithoutFinish() {
        Ad_Show=false;
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        startActivity(intent);
    }
    /**
     * Clears Ad_Show so that pending timers do nothing, then replaces the splash with
     * HomeActivity.
     */
    private void HomeScreen() {
        Ad_Show=false;
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Back during the splash ends the whole process, not just this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ExitApp();
    }

    /**
     * Sends the task to the background, finishes the activity and kills the process.
     */
    private void ExitApp()
    {
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
