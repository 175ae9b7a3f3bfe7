/*
 * Wraps one BillingClient for the activity, registering itself as the client's listener and
 * starting the connection as soon as it is built. Set-up, purchase and consume answers arrive on
 * the callbacks and go on to the BillingListener, while launchPurchase, consume and queryPurchases
 * go the other way. connectionState records the last set-up result until destroy ends the
 * connection.
 */
package com.welleza.app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.h;

import java.util.List;

// BillingHelper connects to the billing client and passes its answers to the game
public class BillingHelper implements BillingClient.Listener {

    public interface BillingListener {
        void onBillingReady();

        void onConsumeFinished(String purchaseToken, int responseCode);

        void onPurchasesUpdated(List<h> purchases);
    }

    private final Activity activity;
    private final BillingListener listener;
    private final BillingClient billingClient;

    // response code of the connection set-up: 0 when connected, -1 before and after
    private int connectionState = -1;

    /**
     * The connection starts here, so the listener must already be ready to take onBillingReady.
     */
    public BillingHelper(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = new BillingClient(activity, this);
        billingClient.startConnection();
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        connectionState = responseCode;
        // A failed set-up leaves its code in connectionState and tells the listener nothing.
        if (responseCode == 0) listener.onBillingReady();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<h> purchases) {
        // Answers with a nonzero code or no list are dropped without reaching the listener.
        if (responseCode == 0 && purchases != null) listener.onPurchasesUpdated(purchases);
    }

    @Override
    public void onConsumeResponse(int responseCode, String purchaseToken) {
        listener.onConsumeFinished(purchaseToken, responseCode);
    }

    public void launchPurchase(String productId, String skuType) {
        billingClient.launchBillingFlow(activity, productId, skuType);
    }

    public void consume(String purchaseToken) {
        billingClient.consumeAsync(purchaseToken);
    }

    // passes the purchases paid but not consumed yet to the game
    public void queryPurchases() {
        listener.onPurchasesUpdated(billingClient.queryPurchases("inapp"));
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void destroy() {
        billingClient.endConnection();
        connectionState = -1;
    }
}
