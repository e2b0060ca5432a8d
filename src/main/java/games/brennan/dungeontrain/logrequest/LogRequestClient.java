package games.brennan.dungeontrain.logrequest;

import games.brennan.dungeontrain.client.BugLogReporter;
import games.brennan.dungeontrain.client.ChatClickActions;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** A request for this client's log, answered by a click in chat. */
public final class LogRequestClient {

    static final String CLICK_ACTION = "log-request";

    private LogRequestClient() {}

    /** {@code send <request id>} ships the log for that request. */
    public static void registerClicks() {
        ChatClickActions.register(CLICK_ACTION, args -> {
            if (args.size() < 2 || !args.get(0).equals("send")) return;
            BugLogReporter.ship("request " + args.get(1));
            Minecraft.getInstance().gui.getChat().addMessage(
                    Component.translatable("chat.dungeontrain.bug_response.log_sent").withStyle(ChatFormatting.GRAY));
        });
    }
}
