package org.rentalor.allvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Runs the splash and its delays; returns it once it has handed over (or not) to the next screen. */
    static SplashActivity runSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    @Test
    public void startGoesHomeAfterTheSplashWithAdsRemovedOrConsentGiven() {
        for (String flag : new String[]{"REMOVE_ADS", "ADS_CONSENT_SET"}) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
            FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", false);
            FastSave.getInstance().saveBoolean(flag, true);
            SplashActivity splash = runSplash();
            assertEquals(flag, HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(flag, splash.isFinishing());
            assertNull(flag, ShadowDialog.getLatestDialog());
        }
    }
}
