/*
 * Holds one purchase: the item type the caller passes, the raw JSON, and the SKU read from its
 * productId. The constructor throws JSONException when the JSON is malformed or has no productId.
 */
package org.rentalor.allvideodownloader.inapppurchase;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it in its JSON purchase data. */
public class Purchase {
    private String mItemType;
    private String mSku;
    private String mOriginalJson;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    @Override
    public String toString() {
        return "Purchase(type:" + mItemType + ", sku:" + mSku + "): " + mOriginalJson;
    }
}
