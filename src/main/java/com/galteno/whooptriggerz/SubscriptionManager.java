/*
 * Static holder of subscription status and of the dialogs that gate paid content. init stores the
 * activity and creates one billing listener and manager. The listener restores purchases when
 * billing reports ready and keeps the latest purchase list, which isSubscribed scans for the
 * build's SKU. requireSubscription and canUse return at once and, when the user lacks a
 * subscription, show a dialog whose Yes button hands the SKU to billing. init must run before any
 * method that touches activity or billing.
 */
package com.galteno.whooptriggerz;

import android.content.DialogInterface;
import android.content.res.Resources;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.Purchase;
import com.galteno.scalejunkie.R;

import java.util.ArrayList;
import java.util.List;

final class SubscriptionManager {
    private static MainActivity activity;
    /**
     * Replaced wholesale by BillingListener.onPurchases, never appended to.
     */
    private static List<Purchase>  purchases       = new ArrayList<>();
    private static BillingManager billing;
    private static BillingListener listener;

    /**
     * Counts only when extended features are on and AppConfig.isDisabled is true; nothing in this
     * class assigns it.
     */
    public static boolean subscribed; // Cached subscribed status

    static String getStatusText() {
        return isSubscribed() ? "Subscribed" : "Unsubscribed";
    }

    static void init(MainActivity activity) {
        SubscriptionManager.activity = activity;
        // Listener and billing manager are made once and reused on later calls. The activity is
        // replaced every time, so dialogs use the latest one, while the billing manager keeps the
        // activity it was first built with.
        if(listener == null) {
            listener = new BillingListener();
        }
        if(billing == null) {
            billing = new BillingManager(activity, listener);            
        }
    }

    static void queryPurchases() {
        String sku = getSubscriptionSku();
        // Hands the build's SKU to buyItem with the in-app type and null as the second argument.
        billing.buyItem(sku, null, "inapp");
    }

    static boolean isSubscribed() {
        boolean checkStatus = AppConfig.hasExtendedFeatures() && AppConfig.isDisabled();
        boolean isSubscribed = false;
        // Either source is enough: the cached flag under the AppConfig check, or any known
        // purchase whose SKU list contains this build's SKU.
        if(checkStatus && subscribed) {
            isSubscribed = true;
        }

        // Check the known purchases
        String sku = getSubscriptionSku();
        for(Purchase purchase : purchases) {
            if (purchase.getSkus().contains(sku)) {
                isSubscribed = true;
            }
        }

        return isSubscribed;
    }

    static void showSubscribeDialog(String message) {
        final Resources res = activity.getResources();
        boolean extendedFeatures = AppConfig.hasExtendedFeatures();
        DialogInterface.OnClickListener listener = (dialogInterface, buttonIndex) -> {
            // -3 is DialogInterface.BUTTON_NEUTRAL, the terms button; every button also dismisses
            // the dialog.
            if(buttonIndex == -3) {
                showTermsDialog();
            }
            dialogInterface.dismiss();
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(message != null ? message : res.getString(R.string.subscribe_description));
        // Without extended features, the status message and the terms button text are both passed
        // as null.
        builder.setMessage(extendedFeatures ? getStatusText() : null);
        builder.setIcon(R.drawable.icon);
        builder.setPositiveButton("Ok", listener);
        builder.setNeutralButton(extendedFeatures ? res.getString(R.string.subscribe_description_terms_and_conditions) : null, listener);
        AlertDialog droidDialog = builder.create();
        droidDialog.show();

    }

    static void showTermsDialog() {
        final Resources res = activity.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(res.getString(R.string.subscribe_description_terms_and_conditions));
        builder.setMessage(res.getString(R.string.subscribe_terms_and_conditions));
        builder.setIcon(R.drawable.icon);
        builder.setPositiveButton("Ok", null);
        AlertDialog droidDialog = builder.create();
        droidDialog.show();
    }

    private static final String getSubscriptionSku() {
        return AppConfig.isWhoopTriggerzBuild() ?
                "wtp_monthly_subscription"
                        :
                "sj_monthly_subscription";
    }

    static void reconnect() {
        billing.restorePurchases();
    }

    static boolean requireSubscription() {
        if(!AppConfig.hasExtendedFeatures()) {
            // Builds without extended features never gate content.
            return true;
        }

        final Resources res = activity.getResources();
        boolean isSubscribed = isSubscribed();
        if(!isSubscribed) {
            DialogInterface.OnClickListener listener = (dialogInterface, buttonIndex) -> {
                // -3 is BUTTON_NEUTRAL and opens the terms; -1 is BUTTON_POSITIVE and makes the
                // purchase call. No only dismisses.
                if(buttonIndex == -3) {
                    showTermsDialog();
                } else if(buttonIndex == -1) {
                    queryPurchases();
                }
                dialogInterface.dismiss();
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getResources().getString(R.string.subscribe_description));
            builder.setMessage(activity.getResources().getString(R.string.subscribe_message));
            builder.setIcon(R.drawable.icon);
            builder.setPositiveButton("Yes", listener);
            builder.setNegativeButton("No", listener);
            builder.setNeutralButton(res.getString(R.string.subscribe_description_terms_and_conditions), listener);
            AlertDialog droidDialog = builder.create();
            droidDialog.show();
        }
        // The result is the status from before the dialog, so a purchase made from it does not
        // change this return.
        return isSubscribed;
    }

    static boolean canUse(Collection collection) {
        // A free collection short-circuits, so no dialog is shown for it.
        return collection.isFree() || requireSubscription();
     }

    static class BillingListener implements BillingManager.BillingCallback {
        @Override
        public void onReady() {
            billing.restorePurchases();
        }

        @Override
        public void onPurchases(List<Purchase> purchases) {
            SubscriptionManager.purchases = purchases;
        }
    }
}
