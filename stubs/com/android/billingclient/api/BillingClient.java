// Stand-in for the Play Billing Library's BillingClient (its obfuscated name is never written by the code), with
// its state, purchases-updated and consume listeners as one Listener. Nobody pays here: a purchase flow leaves an
// unpaid purchase and delivers nothing. Only a test's call to BillingClient.pay(productId) pays the oldest unpaid
// purchase of that product; the paid purchase is then delivered to its client's listener, and owned until
// consumed. Every callback runs on the main thread. Response codes: 0 OK, -1 service disconnected, 8 item not
// owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public interface Listener {
        void onBillingSetupFinished(int responseCode);

        void onPurchasesUpdated(int responseCode, List<h> purchases);

        void onConsumeResponse(int responseCode, String purchaseToken);
    }

    private static final class Order {
        final h purchase;
        final BillingClient client;
        boolean paid = false;
        boolean consumed = false;

        Order(h purchase, BillingClient client) {
            this.purchase = purchase;
            this.client = client;
        }
    }

    // every purchase made on this device, oldest first
    private static final List<Order> orders = new ArrayList<>();

    private final Listener listener;
    private boolean connected = false;

    public BillingClient(Context context, Listener listener) {
        this.listener = listener;
    }

    public void startConnection() {
        // Setup always reports 0 here, unlike the real library, which can report that the billing
        // service is unavailable.
        connected = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected) listener.onBillingSetupFinished(0);
        });
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * The Activity and skuType are unused and no purchase screen appears, unlike the real library,
     * which shows Google Play's purchase dialog over the Activity.
     */
    public int launchBillingFlow(Activity activity, String productId, String skuType) {
        if (!connected) return -1;
        orders.add(new Order(new h(productId, UUID.randomUUID().toString()), this));
        return 0;
    }

    // a test's call: pays the oldest unpaid purchase of productId; false if there is none
    public static boolean pay(String productId) {
        for (final Order order : orders) {
            if (!order.paid && order.purchase.a().equals(productId)) {
                order.paid = true;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (order.client.connected) order.client.listener.onPurchasesUpdated(0, Collections.singletonList(order.purchase));
                });
                return true;
            }
        }
        return false;
    }

    // the paid purchases not yet consumed
    public List<h> queryPurchases(String skuType) {
        List<h> owned = new ArrayList<>();
        for (Order order : orders) {
            if (order.paid && !order.consumed) owned.add(order.purchase);
        }
        return owned;
    }

    public void consumeAsync(final String purchaseToken) {
        int responseCode = connected ? 8 : -1;
        for (Order order : orders) {
            if (connected && order.paid && !order.consumed && order.purchase.b().equals(purchaseToken)) {
                order.consumed = true;
                responseCode = 0;
            }
        }
        final int code = responseCode;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsumeResponse(code, purchaseToken));
    }
}
