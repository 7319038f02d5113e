package zendesk.support;

import zendesk.core.Zendesk;

/**
 * Stand-in for the support-chat SDK, which no registry serves: the members that App and
 * MainActivity.onHelp call, reached only by a licensed build (AppConfig.isNotHolidayLicensed()),
 * which has keys that are not made here.
 */
public class Support {
    public static final Support INSTANCE = new Support();

    /**
     * Empty, unlike the SDK.
     */
    public void init(Zendesk zendesk) {
    }
}
