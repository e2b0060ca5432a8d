package games.brennan.dungeontrain.event;

import games.brennan.dungeontrain.moderation.LiveModerationScope;
import games.brennan.dungeontrain.moderation.LiveWordList;
import games.brennan.dungeontrain.moderation.PatternCensor;
import games.brennan.dungeontrain.moderation.TextCensor;
import games.brennan.dungeontrain.player.ServerLiveStatus;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;

/**
 * Server-side chat moderation: a muted player's chat event is cancelled, and while
 * live moderation is active on the server, word-list hits and matched patterns are
 * rewritten before the message goes out.
 *
 * <p>The mute check runs regardless of whether anyone is live.</p>
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class LiveChatCensorEvents {

    private LiveChatCensorEvents() {}

    /** A muted player's message is cancelled and the player is reminded of the mute. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMutedChat(ServerChatEvent event) {
        try {
            if (!LiveModeration.isMuted(event.getPlayer().getUUID())) return;
            event.setCanceled(true);
            LiveModeration.remindMuted(event.getPlayer());
        } catch (Throwable t) {
            // chat is a path players hit constantly; never let moderation throw into it.
        }
    }

    /** Censors the message text; a word-list hit is a strike, a pattern hit only a warning. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onServerChat(ServerChatEvent event) {
        try {
            MinecraftServer server = event.getPlayer().getServer();
            if (!LiveModerationScope.serverActive(ServerLiveStatus.isAnyoneLive(server))) return;
            String raw = event.getMessage().getString();
            TextCensor.Result r = TextCensor.censor(raw, LiveWordList.effective());
            // Patterns run on the word-list output
            TextCensor.Result p = PatternCensor.censor(r.text());
            if (!r.changed() && !p.changed()) return;
            event.setMessage(Component.literal(p.text()));
            if (r.changed()) {
                LiveModeration.strike(event.getPlayer(), "chat_server", r.hits(), raw);
            }
            if (p.changed()) {
                LiveModeration.warnLinkHidden(event.getPlayer());
            }
        } catch (Throwable t) {
            // chat is a path players hit constantly; never let moderation throw into it.
        }
    }
}
