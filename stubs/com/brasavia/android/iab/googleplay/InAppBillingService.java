/*
 * Part of the billing stand-in (Google Play billing is a store service, not rebuilt here; see
 * IabHelper): the billing service that IabHelper.mService holds, answering which purchases the
 * user owns and consuming one.
 */
package com.brasavia.android.iab.googleplay;

import android.os.Bundle;

public interface InAppBillingService {
    /**
     * RESPONSE_CODE, and for the owned purchases of the item type ("inapp" or "subs") the lists
     * INAPP_PURCHASE_ITEM_LIST (skus), INAPP_PURCHASE_DATA_LIST (purchase JSON) and
     * INAPP_DATA_SIGNATURE_LIST.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    /** The response code: 0 when the purchase with this token was consumed. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
