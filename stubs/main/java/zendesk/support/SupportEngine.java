package zendesk.support;

import zendesk.messaging.Engine;

/**
 * Stand-in for the support-chat SDK, which no registry serves: the members that App and
 * MainActivity.onHelp call, reached only by a licensed build (AppConfig.isNotHolidayLicensed()),
 * which has keys that are not made here.
 */
public class SupportEngine implements Engine {
    public static Engine engine() {
        return new SupportEngine();
    }
}
