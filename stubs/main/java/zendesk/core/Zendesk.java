package zendesk.core;

import android.content.Context;

/**
 * Stand-in for the support-chat SDK, which no registry serves: the members that App and
 * MainActivity.onHelp call, reached only by a licensed build (AppConfig.isNotHolidayLicensed()),
 * which has keys that are not made here.
 */
public class Zendesk {
    public static final Zendesk INSTANCE = new Zendesk();

    /**
     * Empty, unlike the SDK's setup.
     */
    public void init(Context context, String url, String applicationId, String clientId) {
    }

    public void setIdentity(AnonymousIdentity identity) {
    }
}
