package zendesk.messaging;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the support-chat SDK, which no registry serves: the members that App and
 * MainActivity.onHelp call, reached only by a licensed build (AppConfig.isNotHolidayLicensed()),
 * which has keys that are not made here.
 */
public class MessagingConfiguration {
    private final List<Engine> engines;

    MessagingConfiguration(List<Engine> engines) {
        this.engines = engines;
    }

    public static class Builder {
        private List<Engine> engines = Arrays.asList();

        public Builder withEngines(Engine... engines) {
            this.engines = Arrays.asList(engines);
            return this;
        }

        /** No support chat here: the request is logged. */
        public void show(Context context) {
            Log.i("Messaging", "Support chat requested with " + new MessagingConfiguration(engines).engines.size() + " engines");
        }
    }
}
