package zendesk.core;

import android.content.Context;

/**
 * Stand-in for the support-chat SDK, which no registry serves: the members that App and
 * MainActivity.onHelp call, reached only by a licensed build (AppConfig.isNotHolidayLicensed()),
 * which has keys that are not made here.
 */
public class Zendesk {
    public static final Zendesk INSTANCE = new Zendesk();

    private String url;
    private Identity identity;

    public void init(Context context, String url, String applicationId, String clientId) {
        this.url = url;
    }

    public boolean isInitialized() {
        return url != null;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
