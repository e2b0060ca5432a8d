package games.brennan.dungeontrain.registry;

import com.mojang.serialization.Codec;

import games.brennan.dungeontrain.player.AfkLifeStats;
import games.brennan.dungeontrain.player.PlayerRunState;

import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Data the mod attaches to players and chunks, saved with them. */
public final class ModDataAttachments {

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
        DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "dungeontrain");

    /** The advancements refused while the player was AFK, this life. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<AfkLifeStats>> AFK_LIFE_STATS =
        ATTACHMENT_TYPES.register("afk_life_stats", () -> AttachmentType.serializable(AfkLifeStats::new).build());

    /** How far the train carried the player this run. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<PlayerRunState>> PLAYER_RUN_STATE =
        ATTACHMENT_TYPES.register("player_run_state", () -> AttachmentType.serializable(PlayerRunState::new).build());

    /** The flatbeds (by pIdx) that gave the player a Challenge melon this life. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<List<Integer>>> CHALLENGE_MELON_FLATBEDS_THIS_LIFE =
        ATTACHMENT_TYPES.register("challenge_melon_flatbeds_this_life",
            () -> AttachmentType.<List<Integer>>builder(List::of).serialize(Codec.INT.listOf()).build());

    /** Overworld game time the player was last given a Live Eye; 0 when never. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> LIVE_EYE_SEEN_AT =
        ATTACHMENT_TYPES.register("live_eye_seen_at", () -> AttachmentType.builder(() -> 0L).serialize(Codec.LONG).build());

    /** The close calls already sent this life, by key. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<List<String>>> CLOSE_CALLS_SENT_THIS_LIFE =
        ATTACHMENT_TYPES.register("close_calls_sent_this_life",
            () -> AttachmentType.<List<String>>builder(List::of).serialize(Codec.STRING.listOf()).build());

    /** Ticks the player has streamed their own view, in all. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Long>> LIVESTREAM_TICKS =
        ATTACHMENT_TYPES.register("livestream_ticks", () -> AttachmentType.builder(() -> 0L).serialize(Codec.LONG).build());

    /** The difficulty-partition key a chunk's loot was last swept under; empty until recorded. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<String>> DIFFICULTY_LOOT_KEY =
        ATTACHMENT_TYPES.register("difficulty_loot_key",
            () -> AttachmentType.builder(() -> "").serialize(Codec.STRING).build());

    private ModDataAttachments() {
    }

    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }
}
