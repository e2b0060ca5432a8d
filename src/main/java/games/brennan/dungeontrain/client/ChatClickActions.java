package games.brennan.dungeontrain.client;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/** The handlers of the mod's chat click actions, by action name. */
public final class ChatClickActions {

    private static final Map<String, Consumer<List<String>>> HANDLERS = new ConcurrentHashMap<>();

    private ChatClickActions() {}

    public static void register(String action, Consumer<List<String>> handler) {
        HANDLERS.put(action, handler);
    }
}
