/*
 * Wraps the Play billing client for one activity. The constructor builds the client and connects
 * at once, calling onReady when setup succeeds. restorePurchases and buyItem go through
 * whenConnected, which runs a request at once on a ready client, or else starts a new connection
 * and runs the request after a successful setup. Purchases reach handOn by two paths, the client's
 * update listener after a purchase flow and the restore query. handOn keeps only the purchased
 * ones, acknowledges those not yet acknowledged and passes them to the callback.
 */
package com.galteno.whooptriggerz;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connects to the store's billing service and reports the user's paid purchases back to its
 * callback.
 */
class BillingManager {

    /**
     * onReady runs only after the constructor's connection succeeds; onPurchases gets only
     * purchases in the PURCHASED state, possibly an empty list.
     */
    interface BillingCallback {
        void onReady();
        void onPurchases(List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingCallback callback;
    private final BillingClient client;

    BillingManager(Activity activity, BillingCallback callback) {
        this.activity = activity;
        this.callback = callback;
        client = BillingClient.newBuilder(activity)
                .setListener((result, purchases) -> {
                    // A cancelled or failed flow, or an OK result with a null list, reaches no
                    // callback.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        handOn(purchases);
                    }
                })
                .enablePendingPurchases()
                .build();
        connect(callback::onReady);
    }

    private void connect(Runnable onConnected) {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onConnected.run();
                } else {
                    // On a failed setup the waiting request is dropped, not retried; only the log
                    // shows it.
                    HtmlFileLogger.logError("Billing unavailable: " + result.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here; the next request through whenConnected finds the client
                // not ready and starts a new connection.
                HtmlFileLogger.logInfo("Billing service disconnected");
            }
        });
    }

    private void whenConnected(Runnable request) {
        if (client.isReady()) {
            request.run();
        } else {
            connect(request);
        }
    }

    /**
     * Hands the paid purchases to the callback, acknowledging each one the store has not yet had
     * acknowledged; pending ones are left out.
     */
    private void handOn(List<Purchase> purchases) {
        List<Purchase> paid = new ArrayList<>();
        // For example, the list [purchased and unacknowledged, pending, purchased and
        // acknowledged] hands on two purchases and sends one acknowledgement.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            paid.add(purchase);
            if (!purchase.isAcknowledged()) {
                // Acknowledging is asynchronous, so the callback below gets the paid list before
                // the store answers; a failed acknowledgement is only logged and the purchase is
                // still handed on.
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), result -> {
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        HtmlFileLogger.logError("Billing: acknowledge failed: " + result.getResponseCode());
                    }
                });
            }
        }
        callback.onPurchases(paid);
    }

    /**
     * Asks the store for the user's in-app purchases, the type the app buys, and hands the paid
     * ones to the callback.
     */
    void restorePurchases() {
        // A non-OK query result is dropped without a callback; an OK result with no purchases
        // hands an empty list to onPurchases.
        whenConnected(() -> client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                handOn(purchases);
            }
        }));
    }

    /**
     * Starts the store's purchase flow for a product; the purchase comes back through the
     * listener set in the constructor.
     */
    void buyItem(String sku, String oldSku, String type) {
        whenConnected(() -> client.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).setType(type).build(),
                (result, details) -> {
                    // When the lookup fails or finds no product, nothing starts; otherwise the
                    // flow uses the first product returned.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty()) {
                        HtmlFileLogger.logError("Billing: no product " + sku + ": " + result.getResponseCode());
                        return;
                    }
                    // The outcome arrives in the constructor's listener, not here.
                    client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
                }));
    }
}
