/*
 * Part of the billing stand-in (Google Play billing is a store service, not rebuilt here; see
 * IabHelper): one purchase, read from its JSON (productId, orderId, purchaseToken).
 */
package com.brasavia.android.iab.googleplay;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSku;
    private final String mOrderId;
    private final String mToken;

    public Purchase(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mItemType = itemType;
        mOriginalJson = json;
        mSku = o.optString("productId");
        mOrderId = o.optString("orderId");
        mToken = o.optString("purchaseToken");
    }

    /** "inapp" or "subs". */
    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
