package zendesk.answerbot;

import zendesk.core.Zendesk;
import zendesk.support.Support;

/**
 * Stand-in for the support-chat SDK, which no registry serves: the members that App and
 * MainActivity.onHelp call, reached only by a licensed build (AppConfig.isNotHolidayLicensed()),
 * which has keys that are not made here.
 */
public class AnswerBot {
    public static final AnswerBot INSTANCE = new AnswerBot();

    /**
     * Empty, unlike the SDK.
     */
    public void init(Zendesk zendesk, Support support) {
    }
}
