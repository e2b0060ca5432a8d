package games.brennan.dungeontrain.client.live;

import com.mojang.brigadier.arguments.StringArgumentType;

import games.brennan.dungeontrain.DungeonTrain;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * {@code /offereye} — lists the stream's gift viewers fetched from the relay via
 * {@link LiveFeedClient}, and offers to one or all of them through {@link LiveGiftClient}.
 *
 * <ul>
 *   <li>{@code /offereye} — fetch + list the viewers, each with an inline offer button.</li>
 *   <li>{@code /offereye <viewer>} — offer to one viewer.</li>
 *   <li>{@code /offereye all} — offer to every viewer.</li>
 * </ul>
 *
 * <p>Tab-completing {@code <viewer>} offers the names from the most recent
 * {@code /offereye} listing. Asynchronous results are reported via chat on the
 * client thread.</p>
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class OfferEyeCommand {

    static final String COMMAND = "offereye";
    private static final String KEY = "command.dungeontrain.offer_eye.";

    /** Viewers from the last successful listing — what tab-completion offers. */
    private static volatile List<String> lastViewers = List.of();

    private OfferEyeCommand() {}

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal(COMMAND)
                .executes(ctx -> list())
                .then(Commands.literal("all")
                        .executes(ctx -> LiveGiftClient.offerAll()))
                .then(Commands.argument("viewer", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(lastViewers, b))
                        .executes(ctx -> LiveGiftClient.offerTo(
                                StringArgumentType.getString(ctx, "viewer")))));
    }

    /** Fetches and lists the gift viewers of the current stream. */
    private static int list() {
        var mc = Minecraft.getInstance();
        String token = LiveStreamController.get().streamToken();
        if (token == null) {
            LiveGiftClient.say(mc, Component.translatable(KEY + "not_live")
                    .withStyle(ChatFormatting.GRAY));
            return 0;
        }
        LiveFeedClient.giftViewers(DungeonTrain.relayBaseUrl(), token).thenAcceptAsync(r -> {
            if (!r.ok()) {
                // 404 = listing unavailable, 403 = not live, anything else = generic failure.
                String key = r.status() == 404 ? KEY + "unavailable"
                        : r.status() == 403 ? KEY + "not_live" : KEY + "list_failed";
                LiveGiftClient.say(mc, Component.translatable(key).withStyle(ChatFormatting.GRAY));
                return;
            }
            List<String> viewers = LiveFeedClient.parseGiftViewers(r);
            lastViewers = viewers;
            if (viewers.isEmpty()) {
                LiveGiftClient.say(mc, Component.translatable(KEY + "none")
                        .withStyle(ChatFormatting.GRAY));
                return;
            }
            LiveGiftClient.say(mc, Component.translatable(KEY + "header")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            for (String viewer : viewers) {
                MutableComponent line = Component.literal(" " + viewer + " ")
                        .withStyle(ChatFormatting.WHITE)
                        .append(LiveGiftClient.offerButton(viewer));
                LiveGiftClient.say(mc, line);
            }
            if (viewers.size() > 1) {
                LiveGiftClient.say(mc, Component.literal(" ")
                        .append(Component.translatable(KEY + "all")).append(" ")
                        .withStyle(ChatFormatting.WHITE)
                        .append(LiveGiftClient.offerAllButton()));
            }
        }, mc);
        return 1;
    }
}
