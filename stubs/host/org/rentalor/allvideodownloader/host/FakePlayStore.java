// Stand-in for the store's billing service (no store here), registered by the host for the BIND intent.
// Billing is supported; every buy intent answers unpaid (1), but a sku a test marked owned answers 7.
package org.rentalor.allvideodownloader.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.HashSet;
import java.util.Set;

public class FakePlayStore extends IInAppBillingService.Stub {
    private final Set<String> owned = new HashSet<>();

    public static FakePlayStore register(Application app) {
        FakePlayStore store = new FakePlayStore();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        return store;
    }

    public void markOwned(String sku) {
        owned.add(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", owned.contains(sku) ? 7 : 1);
        return answer;
    }
}
