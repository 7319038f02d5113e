/*
 * Brings up third-party services once at process start, before any activity: OneSignal push
 * messaging unless the holiday flavor is built, Firebase Crashlytics collection, and the Zendesk
 * core, support, answer bot and chat stack when the holiday licence check allows it.
 */
package com.galteno.whooptriggerz;

import android.app.Application;
import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import zendesk.answerbot.AnswerBot;
import zendesk.chat.Chat;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.Support;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // onesignal
        if (AppConfig.isNotHolidayFlavor()) {
            com.onesignal.OneSignal.initWithContext(this);
            com.onesignal.OneSignal.setLogLevel(com.onesignal.OneSignal.LOG_LEVEL.VERBOSE, com.onesignal.OneSignal.LOG_LEVEL.ERROR);
            // Push subscription is dropped while the user has notifications turned off for the
            // app.
            com.onesignal.OneSignal.unsubscribeWhenNotificationsAreDisabled(true);
            com.onesignal.OneSignal.setLocationShared(false);
        }
        setupCrashReporting();

        // zendesk init
        setupZendesk();
    }

    private void setupCrashReporting() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    private void setupZendesk() {
        if (AppConfig.isNotHolidayLicensed()) {
            Context context = this.getApplicationContext();
            // the key provider is a null reference here
            Zendesk.INSTANCE.init(context, ((AppConfig.ApiKeys) null).getSupportUrl(), ((AppConfig.ApiKeys) null).getApiKey(), ((AppConfig.ApiKeys) null).getClientId());
            // Support and AnswerBot are built on top of the Zendesk core, so Zendesk.INSTANCE.init
            // has to run before them.
            Support.INSTANCE.init(Zendesk.INSTANCE);
            AnswerBot.INSTANCE.init(Zendesk.INSTANCE, Support.INSTANCE);
            Chat.INSTANCE.init(context, ((AppConfig.ApiKeys) null).getApiToken());

            // Requests are tied to an anonymous identity, so no name or email is attached.
            AnonymousIdentity identity = new AnonymousIdentity();
            Zendesk.INSTANCE.setIdentity(identity);
        }
    }
}
