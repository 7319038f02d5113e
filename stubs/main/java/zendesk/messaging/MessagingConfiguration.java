package zendesk.messaging;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the support-chat SDK, which no registry serves: the members that App and
 * MainActivity.onHelp call, reached only by a licensed build (AppConfig.isNotHolidayLicensed()),
 * which has keys that are not made here.
 */
public class MessagingConfiguration {

    public static class Builder {
        private int engines;

        public Builder withEngines(Engine... engines) {
            this.engines = engines.length;
            return this;
        }

        /** No support chat here: the request is logged. */
        public void show(Context context) {
            Log.i("Messaging", "Support chat requested with " + engines + " engines");
        }
    }
}
