package games.brennan.dungeontrain;

import com.mojang.logging.LogUtils;
import games.brennan.dungeontrain.advancement.ModAdvancementTriggers;
import games.brennan.dungeontrain.combat.MobDigGoal;
import games.brennan.dungeontrain.event.LiveModeration;
import games.brennan.dungeontrain.event.LiveMomentEvents;
import games.brennan.dungeontrain.net.DungeonTrainNet;
import games.brennan.dungeontrain.compat.DistantHorizonsAtticFilter;
import games.brennan.dungeontrain.compat.EnderChestLockBridge;
import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.config.DungeonTrainConfig;
import games.brennan.dungeontrain.config.LiveFeedClientConfig;
import games.brennan.dungeontrain.registry.ModDataAttachments;
import games.brennan.dungeontrain.registry.ModBlocks;
import games.brennan.dungeontrain.registry.ModDataComponents;
import games.brennan.dungeontrain.registry.ModItems;
import games.brennan.dungeontrain.registry.ModMenuTypes;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.slf4j.Logger;

/**
 * The mod's entry point: NeoForge constructs it with the mod's event bus, and it registers the
 * mod's registries. Also holds the relay addresses and the developer-mention tokens.
 */
@Mod(DungeonTrain.MOD_ID)
public final class DungeonTrain {
    public static final String MOD_ID = "dungeontrain";
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Words that count as a mention of the developer in live chat. */
    public static final List<String> MENTION_TOKENS = List.of("brennan", "@dev");

    /** The relay's hosted address. */
    static final String RELAY = "https://relay.dungeontrain.example";
    /** Override of the relay address: {@code -Ddungeontrain.relay=<url>}. */
    static final String RELAY_PROPERTY = "dungeontrain.relay";
    /** Override of the live relay address (defaults to the relay): {@code -Ddungeontrain.liveRelay=<url>}. */
    static final String LIVE_RELAY_PROPERTY = "dungeontrain.liveRelay";

    /**
     * Deferred registries and the payload handler go on the mod bus; game events (entity joins,
     * earned advancements) go on NeoForge.EVENT_BUS.
     */
    public DungeonTrain(IEventBus modEventBus, ModContainer container) {
        ModDataComponents.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, DungeonTrainNet::register);
        LiveModeration.register();
        // Every Mob joining any level gets the dig goal; other entities are left alone.
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, event -> {
            if (event.getEntity() instanceof Mob mob) MobDigGoal.attach(mob);
        });
        ModDataAttachments.register(modEventBus);
        ModAdvancementTriggers.register(modEventBus);
        NeoForge.EVENT_BUS.addListener((AdvancementEvent.AdvancementEarnEvent e) ->
            LiveMomentEvents.onAdvancement((ServerPlayer) e.getEntity(), e.getAdvancement()));
        container.registerConfig(ModConfig.Type.COMMON, DungeonTrainConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, LiveFeedClientConfig.SPEC);
        // A second CLIENT config needs its own file name, or it would share the default client
        // config file with LiveFeedClientConfig.
        container.registerConfig(ModConfig.Type.CLIENT, ClientDisplayConfig.SPEC, MOD_ID + "-client-display.toml");
        // Each integration is installed only when its mod is loaded, so its classes are not
        // touched otherwise.
        if (ModList.get().isLoaded("enderchestpersistence")) EnderChestLockBridge.install();
        if (ModList.get().isLoaded("distanthorizons")) DistantHorizonsAtticFilter.register();
        LOGGER.info("Dungeon Train loading (dev build: {})", isDevBuild());
    }

    /** True when the game runs from a development environment rather than a released install. */
    public static boolean isDevBuild() {
        return !FMLEnvironment.production;
    }

    /** Base URL of the relay, without a trailing slash. */
    public static String relayBaseUrl() {
        return trim(System.getProperty(RELAY_PROPERTY, RELAY));
    }

    /** Base URL of the live relay, without a trailing slash; the relay's own unless set apart. */
    public static String liveRelayBaseUrl() {
        // The fallback is the relay's own address, so setting only dungeontrain.relay moves both.
        return trim(System.getProperty(LIVE_RELAY_PROPERTY, relayBaseUrl()));
    }

    private static String trim(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
