package zendesk.chat;

import android.content.Context;

/**
 * Stand-in for the support-chat SDK, which no registry serves: the members that App and
 * MainActivity.onHelp call, reached only by a licensed build (AppConfig.isNotHolidayLicensed()),
 * which has keys that are not made here.
 */
public class Chat {
    public static final Chat INSTANCE = new Chat();

    /**
     * Empty, unlike the SDK.
     */
    public void init(Context context, String accountKey) {
    }
}
