/*
 * Stand-in for the Google Play billing client (Google Play billing is a store service, not rebuilt
 * here). It answers unpaid: setup succeeds, the user owns no purchase, and a purchase flow ends not
 * bought. Only a test's own call to recordPurchase gives the user a purchase (nothing in the app
 * calls it); such a purchase is then reported owned and can be consumed.
 */
package com.brasavia.android.iab.googleplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    private static final String[] RESPONSE_DESC = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
            "Item not owned"};

    public InAppBillingService mService;
    private final Context mContext;
    private final List<Purchase> mOwned = new ArrayList<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The key is ignored, so no purchase signature is ever checked; the library's helper keeps it
     * to verify each purchase it reads.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
    }

    /**
     * Reports success before returning, with no service to bind; the library's helper binds to the
     * Play billing service and reports only once connected, or failure when the service is
     * missing.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mService = new OwnedPurchases();
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    /** There is no store to pay in: the flow ends not bought (already owned if a test recorded it). */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus,
                                   int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        int response = find(itemType, sku) != null ? BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED
                : BILLING_RESPONSE_RESULT_USER_CANCELED;
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase of " + sku + " not made."), null);
        }
    }

    /** No store screen is ever started, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Consumes and calls the listener on the calling thread before returning; the library's helper
     * consumes on a background thread and reports on the UI thread.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
        if (listener != null) {
            listener.onConsumeFinished(purchase, new IabResult(response, "Consume of " + purchase.getSku() + "."));
        }
    }

    public void dispose() {
        mService = null;
    }

    /** For tests only: the user now owns this purchase. */
    public void recordPurchase(String itemType, String sku, String purchaseToken) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("productId", sku);
        json.put("orderId", "");
        json.put("purchaseToken", purchaseToken);
        json.put("packageName", mContext.getPackageName());
        mOwned.add(new Purchase(itemType, json.toString()));
    }

    private Purchase find(String itemType, String sku) {
        for (Purchase purchase : mOwned) {
            if (purchase.getItemType().equals(itemType) && purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    public static int getResponseCodeFromBundle(Bundle bundle) {
        Object code = bundle.get("RESPONSE_CODE");
        return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
    }

    /**
     * Any code outside 0 to 8 gives "code:Unknown", including the negative helper codes that the
     * library's helper describes by name.
     */
    public static String getResponseDesc(int code) {
        return code >= 0 && code < RESPONSE_DESC.length ? code + ":" + RESPONSE_DESC[code] : code + ":Unknown";
    }

    // The billing service over the purchases recorded on this helper.
    private class OwnedPurchases implements InAppBillingService {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (Purchase purchase : mOwned) {
                if (purchase.getItemType().equals(type)) {
                    skus.add(purchase.getSku());
                    data.add(purchase.getOriginalJson());
                    signatures.add("");
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        // Only one-time items are consumed; subscriptions stay owned.
        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            for (Purchase purchase : mOwned) {
                if (purchase.getItemType().equals("inapp") && purchase.getToken().equals(purchaseToken)) {
                    mOwned.remove(purchase);
                    return BILLING_RESPONSE_RESULT_OK;
                }
            }
            return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
        }
    }
}
