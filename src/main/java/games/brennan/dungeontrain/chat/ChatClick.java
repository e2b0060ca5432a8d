package games.brennan.dungeontrain.chat;

import net.minecraft.network.chat.ClickEvent;

/** Click events on chat lines that run one of the mod's registered click actions. */
public final class ChatClick {

    /** The client command a click runs: {@code /dungeontrain_click <action> <args...>}. */
    public static final String COMMAND = "dungeontrain_click";

    private ChatClick() {}

    public static ClickEvent event(String action, String... args) {
        return new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/" + COMMAND + " " + action
                + (args.length == 0 ? "" : " " + String.join(" ", args)));
    }
}
