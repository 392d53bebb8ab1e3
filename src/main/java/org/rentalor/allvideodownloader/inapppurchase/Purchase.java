package org.rentalor.allvideodownloader.inapppurchase;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it: its JSON data and the store's signature of that data. */
public class Purchase {
    private String mItemType;
    private String mSku;
    private String mOriginalJson;
    private String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
        mSignature = signature;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + mItemType + "): " + mOriginalJson;
    }
}
