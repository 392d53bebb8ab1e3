/*
 * Asks the Google consent SDK where the request comes from. For users in the EEA or an unknown
 * region whose choice is not yet known, it shows a dialog that offers personalized ads,
 * non-personalized ads, paid ad removal or exit. Each outcome is written as booleans in FastSave:
 * EEA_USER, ADS_CONSENT_SET, SHOW_NON_PERSONALIZE_ADS and REMOVE_ADS. DoConsentProcess is the
 * entry point, and all later work runs in asynchronous callbacks, so the activity passed in is
 * used after the call has returned.
 */
package org.rentalor.allvideodownloader.eu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.rentalor.allvideodownloader.MyApps;
import org.rentalor.allvideodownloader.R;
import org.rentalor.allvideodownloader.inapppurchase.IabHelper;
import org.rentalor.allvideodownloader.inapppurchase.IabResult;
import org.rentalor.allvideodownloader.inapppurchase.Purchase;

/** The consent process of the screens after the splash: the same choices, recorded in the same flags. */
public class Eu_Consent_Dailog {
    private static final String TAG = "Eu_Consent_Dailog :";
    /**
     * Request code handed to the purchase flow to tag its result.
     */
    private static final int BUY_REQUEST_CODE = 10001;

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null active network counts as offline, and a network that is still connecting counts
        // as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static void ShowSuccessToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The update is asynchronous and keyed by the publisher id. On failure only a log line is
     * written, so no flag changes and no dialog appears.
     */
    public static void DoConsentProcess(final Context context, final Activity activity) {
        final ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        consentInformation.requestConsentInfoUpdate(new String[]{MyApps.ADMOB_PUBLISHER_ID}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                boolean inEEA = consentInformation.isRequestLocationInEeaOrUnknown();
                // EEA_USER is saved before the early return, so a user outside the EEA gets
                // EEA_USER false and no consent flags are touched.
                FastSave.getInstance().saveBoolean("EEA_USER", inEEA);
                if (!inEEA) {
                    return;
                }
                // A status that is already known skips the dialog and is stored again. For
                // example, NON_PERSONALIZED re-saves SHOW_NON_PERSONALIZE_ADS as true.
                if (consentStatus == ConsentStatus.UNKNOWN) {
                    ShowConsentDialog(context, activity);
                } else {
                    SaveConsent(context, consentStatus);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e(TAG, "Status Failed :" + errorDescription);
            }
        });
    }

    /**
     * Pushes the status back to the SDK and marks consent as set. SHOW_NON_PERSONALIZE_ADS is true
     * only for NON_PERSONALIZED, and each call resets REMOVE_ADS to false.
     */
    private static void SaveConsent(Context context, ConsentStatus consentStatus) {
        ConsentInformation.getInstance(context).setConsentStatus(consentStatus);
        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", consentStatus == ConsentStatus.NON_PERSONALIZED);
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
    }

    private static void ShowConsentDialog(final Context context, final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.TransparentBackground);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.consent);
        // The back button cannot dismiss the dialog, so it closes only through one of the wired
        // choices.
        dialog.setCancelable(false);

        ((TextView) dialog.findViewById(R.id.eudialog_txt_appname)).setText(MyApps.appName);
        ((TextView) dialog.findViewById(R.id.eudialog_txt_care)).setText("We care about your privacy & data security.We keep this app free by showing ads.");
        ((TextView) dialog.findViewById(R.id.eudialog_txt_askcontinue)).setText("Can we continue to use your data to tailor ads for you?");
        ((TextView) dialog.findViewById(R.id.eudialog_txt_desc)).setText(MyApps.desc_data);

        View.OnClickListener onChoice = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // Learn more opens the policy URL and leaves the dialog open. Every other choice
                // cancels the dialog first.
                if (id == R.id.eudialog_lbl_learnmore) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyApps.Consent_Policy_url)));
                    return;
                }
                dialog.cancel();
                // Continue maps to PERSONALIZED and irrelevant maps to NON_PERSONALIZED. Both show
                // the thank-you toast.
                if (id == R.id.eudialog_rel_continue || id == R.id.eudialog_rel_irrelevant) {
                    ShowSuccessToast(activity, activity.getString(R.string.thank_you));
                    SaveConsent(context, id == R.id.eudialog_rel_continue ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED);
                } else if (id == R.id.eudialog_rel_removeads) {
                    RemoveAds(activity);
                } else {
                    // Exit is the only remaining wired id. It closes the activity without saving
                    // any consent flag.
                    activity.finish();
                }
            }
        };
        // A single listener serves all five views and tells them apart by view id.
        for (int id : new int[]{R.id.eudialog_rel_continue, R.id.eudialog_rel_irrelevant, R.id.eudialog_rel_removeads,
                R.id.eudialog_rel_exit, R.id.eudialog_lbl_learnmore}) {
            dialog.findViewById(id).setOnClickListener(onChoice);
        }
        dialog.show();
    }

    private static void RemoveAds(final Activity activity) {
        final IabHelper buyHelper = new IabHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        buyHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult setupResult) {
                buyHelper.launchPurchaseFlow(activity, MyApps.remove_ads_sku, BUY_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        // A failed result with response code 7 is handled like success but shows
                        // the already-purchased toast, and both cases set REMOVE_ADS to true. Any
                        // other result closes the activity.
                        if (result.isSuccess() || result.getResponse() == 7) {
                            ShowSuccessToast(activity, result.isSuccess() ? "Ads removed successfully!" : "Item already purchased.");
                            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        } else {
                            Log.e(TAG, "In-MyApp purchase failed!");
                            activity.finish();
                        }
                    }
                }, "");
            }
        });
    }
}
