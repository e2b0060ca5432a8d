package games.brennan.dungeontrain.client.live;

import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.net.relay.LiveFeedClient;
import games.brennan.dungeontrain.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The client's own stream: started at the relay while the player wears the Live Eye (outside Kid
 * Mode), ended when it comes off. The relay's token names the stream in every streamer call.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class LiveStreamController {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final LiveStreamController INSTANCE = new LiveStreamController();

    private @Nullable String token;
    /** The stream's number at the relay (1 or 2) while live. */
    private int stream;
    private boolean starting;

    private LiveStreamController() {}

    public static LiveStreamController get() {
        return INSTANCE;
    }

    /** This client is live. */
    public boolean streaming() {
        return token != null;
    }

    /** Watching a stream through the Live Eye; the Eye here only streams, so never. */
    public boolean watchingWithEye() {
        return false;
    }

    /** The camera is held after death: this client streams and its player is dead. */
    public boolean postMortem() {
        Minecraft mc = Minecraft.getInstance();
        return streaming() && mc.player != null && mc.player.isDeadOrDying();
    }

    /** The relay token of this client's stream, or null when not live. */
    public @Nullable String streamToken() {
        return token;
    }

    /** The number of this client's stream, 0 when not live. */
    public int stream() {
        return token == null ? 0 : stream;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        boolean wearing = !ClientDisplayConfig.isKidMode()
                && mc.player.getItemBySlot(EquipmentSlot.HEAD).getItem() == ModItems.LIVE_HEADPIECE.get();
        INSTANCE.follow(mc, wearing);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        INSTANCE.follow(Minecraft.getInstance(), false);
    }

    private void follow(Minecraft mc, boolean wearing) {
        if (wearing && token == null && !starting) {
            starting = true;
            LiveFeedClient.streamStart(LiveChatBridge.base(false), mc.getUser().getProfileId(), mc.getUser().getName())
                    .thenAcceptAsync(r -> {
                        starting = false;
                        if (!r.ok()) {
                            LOGGER.warn("[DungeonTrain] live stream did not start (status {})", r.status());
                            return;
                        }
                        token = r.str("token");
                        stream = Integer.parseInt(r.str("stream"));
                        LOGGER.info("[DungeonTrain] live on stream {}", stream);
                    }, mc);
        } else if (!wearing && token != null) {
            LiveFeedClient.streamStop(LiveChatBridge.base(false), token);
            token = null;
        }
    }
}
