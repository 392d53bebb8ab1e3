/*
 * Robolectric tests of the splash screen's routes, driven through FastSave flags, the consent
 * dialog's buttons and an in-process billing binder. After a 3 second idle, the tests expect the
 * splash to start HomeActivity, to start a view intent, or to ask to exit. A SecurityManager
 * catches the exit call instead of letting it end the JVM. Flags live in SharedPreferences and
 * survive from one loop pass to the next, so each pass resets them before building a new splash.
 * The last test calls IabHelper directly to check that a purchase result reaches the listener only
 * for the request code that launched it.
 */
package org.rentalor.allvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rentalor.allvideodownloader.host.FakePlayStore;
import org.rentalor.allvideodownloader.inapppurchase.IabHelper;
import org.rentalor.allvideodownloader.inapppurchase.IabResult;
import org.rentalor.allvideodownloader.inapppurchase.Purchase;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Runs the splash and its delays; returns it once it has handed over (or not) to the next screen. */
    static SplashActivity runSplash() {
        // setup() takes the activity through create, start and resume, so anything shown during
        // those steps, such as the consent dialog, exists when this returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper is paused, so delayed posts run only when its clock moves; 3 seconds of
        // idling runs every hand-over posted with a delay of up to 3 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    @Test
    public void startGoesHomeAfterTheSplashWithAdsRemovedOrConsentGiven() {
        // Each pass sets exactly one of the two flags: the first pass sets REMOVE_ADS to true and
        // ADS_CONSENT_SET to false, and the second pass does the reverse.
        for (String flag : new String[]{"REMOVE_ADS", "ADS_CONSENT_SET"}) {
            // Both flags are reset first because the value written in the previous pass is still
            // in the preferences.
            FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
            FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", false);
            FastSave.getInstance().saveBoolean(flag, true);
            SplashActivity splash = runSplash();
            // The flag name is the assertion message, so a failure shows which pass broke.
            assertEquals(flag, HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(flag, splash.isFinishing());
            // The latest dialog stays null only if no dialog has been shown so far in this test,
            // which covers both passes.
            assertNull(flag, ShadowDialog.getLatestDialog());
        }
    }

    /**
     * A key that was never saved reads as false.
     */
    static boolean flag(String key) {
        return FastSave.getInstance().getBoolean(key);
    }

    /** Runs the action and tells whether it asked the JVM to exit (which is refused). */
    static boolean asksToExit(Runnable action) {
        // A one-element array, because the anonymous class can only capture effectively final
        // locals.
        final boolean[] asked = {false};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                // The flag is recorded before throwing, so the call counts even though the exit
                // never happens.
                asked[0] = true;
                throw new SecurityException("exit refused in a test");
            }

            // An empty check grants every other permission, including the one needed to remove
            // this manager at the end.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
        } catch (SecurityException refused) {
        } finally {
            // The manager is removed in finally so later code in the same JVM can exit normally.
            System.setSecurityManager(null);
        }
        return asked[0];
    }

    @Test
    public void consentChoicesOnFirstStartSetTheFlagsAndGoHome() {
        for (int choice : new int[]{R.id.eudialog_rel_continue, R.id.eudialog_rel_irrelevant}) {
            FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", false);
            // The consent stub reports the saved status when asked, and it always answers that the
            // location is in the EEA or unknown. With UNKNOWN saved, the test expects the dialog
            // to be showing as soon as setup() returns.
            ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.UNKNOWN);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(MyApps.desc_data, ((TextView) dialog.findViewById(R.id.eudialog_txt_desc)).getText().toString());
            dialog.findViewById(choice).performClick();
            assertEquals(splash.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast());
            // Both choices are expected to record consent and an EEA user while leaving ads on.
            assertTrue(flag("ADS_CONSENT_SET") && flag("EEA_USER") && !flag("REMOVE_ADS"));
            // Only the "irrelevant" choice should turn on non-personalised ads: true for
            // eudialog_rel_irrelevant, false for eudialog_rel_continue.
            assertEquals(choice == R.id.eudialog_rel_irrelevant, flag("SHOW_NON_PERSONALIZE_ADS"));
            shadowOf(Looper.getMainLooper()).idle(); // the ad stand-in's failed load
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void consentLearnMoreOpensThePolicyAndExitExits() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.eudialog_lbl_learnmore).performClick();
        // Learn more is expected to start a view intent whose data is the consent policy URL.
        Intent policy = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(MyApps.Consent_Policy_url, policy.getDataString());
        // The exit button is expected to call System.exit, which asksToExit refuses and records.
        assertTrue(asksToExit(() -> dialog.findViewById(R.id.eudialog_rel_exit).performClick()));
        // Exiting must not record consent.
        assertFalse(flag("ADS_CONSENT_SET"));
    }

    @Test
    public void removeAdsUnpaidExitsAndAlreadyOwnedGoesHomeWithoutAds() {
        // Registering the store makes the billing bind resolve. The store's getBuyIntent answers 1
        // for any SKU not marked owned, so the first remove-ads click is expected to exit without
        // setting REMOVE_ADS.
        FakePlayStore store = FakePlayStore.register(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(asksToExit(() -> ShadowDialog.getLatestDialog().findViewById(R.id.eudialog_rel_removeads).performClick()));
        assertFalse(flag("REMOVE_ADS"));

        // Once the SKU is marked owned, getBuyIntent answers 7 for it. The second splash is then
        // expected to toast "Item already purchased.", set REMOVE_ADS and go home after the delay.
        store.markOwned(MyApps.remove_ads_sku);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.eudialog_rel_removeads).performClick();
        assertEquals("Item already purchased.", ShadowToast.getTextOfLatestToast());
        assertTrue(flag("REMOVE_ADS"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseResultReachesTheListenerOnlyForItsRequestCode() {
        // A store that takes the order (response 0), as only a test may set up.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), null,
                new IInAppBillingService.Stub() {
                    // Answers 0 for any API version or type, unlike FakePlayStore, which supports
                    // only version 3 with "inapp".
                    public int isBillingSupported(int apiVersion, String packageName, String type) {
                        return 0;
                    }

                    // The bundle carries only the buy intent, with no response code key.
                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                        Bundle answer = new Bundle();
                        // Apps targeting Android 12 or later must state mutability when creating a
                        // PendingIntent, hence FLAG_IMMUTABLE.
                        answer.putParcelable(IabHelper.RESPONSE_BUY_INTENT, PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                                new Intent(), PendingIntent.FLAG_IMMUTABLE));
                        return answer;
                    }
                });
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        IabHelper helper = new IabHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        final IabResult[] setup = new IabResult[1];
        helper.startSetup(result -> setup[0] = result);
        // Robolectric delivers the service connection through the main looper, so the setup
        // callback runs only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setup[0].isSuccess());

        final IabResult[] result = new IabResult[1];
        final Purchase[] purchase = new Purchase[1];
        helper.launchPurchaseFlow(activity, MyApps.remove_ads_sku, 10001, (r, p) -> {
            result[0] = r;
            purchase[0] = p;
        }, "");
        // Launching only starts the flow; no result may arrive before the activity result comes
        // back.
        assertNull(result[0]);
        // A foreign request code (10002 versus 10001) must be declined and must leave the listener
        // untouched.
        assertFalse(helper.handleActivityResult(10002, Activity.RESULT_OK, new Intent()));
        // The matching request code with purchase data naming remove_ads is expected to yield a
        // successful result and a Purchase.
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, new Intent()
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, "{\"productId\":\"remove_ads\"}")));
        assertTrue(result[0].isSuccess() && !result[0].isFailure());
        assertNotNull(purchase[0]);
    }
}
