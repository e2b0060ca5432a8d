/*
 * Maps click action names to handlers and registers the client command that chat click links run.
 * The command splits its text into words, looks up the first word's handler and passes it the
 * remaining words. Handlers are added by name through register.
 */
package games.brennan.dungeontrain.client;

import com.mojang.brigadier.arguments.StringArgumentType;

import games.brennan.dungeontrain.chat.ChatClick;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.commands.Commands;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/** The handlers of the mod's chat click actions, by action name. */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class ChatClickActions {

    private static final Map<String, Consumer<List<String>>> HANDLERS = new ConcurrentHashMap<>();

    private ChatClickActions() {}

    public static void register(String action, Consumer<List<String>> handler) {
        // A later registration under the same name replaces the earlier handler.
        HANDLERS.put(action, handler);
    }

    /** A clicked link runs {@link ChatClick#COMMAND}: its action's handler gets the words after the action. */
    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal(ChatClick.COMMAND)
                .then(Commands.argument("click", StringArgumentType.greedyString()).executes(ctx -> {
                    // For the text "open a b" the words are [open, a, b]; the handler then gets
                    // [a, b], and a lone action gets an empty list.
                    List<String> words = List.of(StringArgumentType.getString(ctx, "click").split(" "));
                    Consumer<List<String>> handler = HANDLERS.get(words.get(0));
                    if (handler != null) handler.accept(words.subList(1, words.size()));
                    // Returns 1 even when no handler matched, so an unknown action is simply
                    // ignored.
                    return 1;
                })));
    }
}
