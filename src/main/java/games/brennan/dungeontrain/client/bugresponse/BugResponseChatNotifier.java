/*
 * Answers a bug-report survey in chat with a thanks line. When the score is above
 * BugLogReporter.SHIP_AT_MOST, the line gains a clickable "send log" part whose click carries this
 * action, "log" and the survey entry; otherwise it shows the log-sent message. registerClicks
 * routes that click back here to ship the log under the entry and confirm in chat.
 */
package games.brennan.dungeontrain.client.bugresponse;

import games.brennan.dungeontrain.chat.ChatClick;
import games.brennan.dungeontrain.client.BugLogReporter;
import games.brennan.dungeontrain.client.ChatClickActions;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Answers a submitted bug report in chat, with a button to send the log when it was not sent already. */
public final class BugResponseChatNotifier {

    static final String CLICK_ACTION = "bug-response";
    private static final String KEY = "chat.dungeontrain.bug_response.";

    private BugResponseChatNotifier() {}

    public static void onSurveySubmit(String entry, int score) {
        // Only the bug-report entry gets an answer; any other survey entry returns without a chat
        // line.
        if (!BugLogReporter.BUG_REPORT.equals(entry)) return;
        MutableComponent line = Component.translatable(KEY + "thanks").withStyle(ChatFormatting.GOLD);
        if (score > BugLogReporter.SHIP_AT_MOST) {
            line.append(" ").append(Component.translatable(KEY + "send_log").withStyle(s -> s
                    .withColor(ChatFormatting.GREEN).withUnderlined(true)
                    .withClickEvent(ChatClick.event(CLICK_ACTION, "log", entry))));
        } else {
            line.append(" ").append(Component.translatable(KEY + "log_sent").withStyle(ChatFormatting.GRAY));
        }
        Minecraft.getInstance().gui.getChat().addMessage(line);
    }

    /** The "send my log" button ships the log. */
    public static void registerClicks() {
        ChatClickActions.register(CLICK_ACTION, args -> {
            if (args.isEmpty() || !args.get(0).equals("log")) return;
            // A click without the entry argument ships under "bug_report".
            BugLogReporter.ship(args.size() > 1 ? args.get(1) : "bug_report");
            Minecraft.getInstance().gui.getChat().addMessage(
                    Component.translatable(KEY + "log_sent").withStyle(ChatFormatting.GRAY));
        });
    }
}
