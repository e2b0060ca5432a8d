package games.brennan.dungeontrain.registry;

import games.brennan.dungeontrain.player.AfkLifeStats;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Data the mod attaches to players, saved with them. */
public final class ModDataAttachments {

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
        DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "dungeontrain");

    /** The advancements refused while the player was AFK, this life. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<AfkLifeStats>> AFK_LIFE_STATS =
        ATTACHMENT_TYPES.register("afk_life_stats", () -> AttachmentType.serializable(AfkLifeStats::new).build());

    private ModDataAttachments() {
    }

    public static void register(IEventBus modEventBus) {
        ATTACHMENT_TYPES.register(modEventBus);
    }
}
