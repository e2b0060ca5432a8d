package games.brennan.dungeontrain.event;

import games.brennan.dungeontrain.train.CarriagePets;
import games.brennan.dungeontrain.world.PendingPets;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Drives the pending-pet respawn from a short delay after the player appears, so
 * each saved owner's animals come back beside them. The saved animals respawn
 * here and the {@link PendingPets} entry is cleared.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class PendingPetsEvents {

    /** How many ticks after the player appears before their animals respawn. */
    static final int DELIVER_AFTER_TICKS = 100;

    private PendingPetsEvents() {}

    /**
     * Once the player has been loaded for {@link #DELIVER_AFTER_TICKS}, about once a
     * second, respawn any saved animals beside a living, non-spectator player and
     * take the pending entry.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.tickCount < DELIVER_AFTER_TICKS) return;
        if (player.tickCount % 20 != 0) return; // ~once per second
        if (!player.isAlive() || player.isSpectator()) return;

        PendingPets pending = PendingPets.get(player.serverLevel());
        if (!pending.has(player.getUUID())) return;

        for (CompoundTag tag : pending.take(player.getUUID())) {
            CarriagePets.respawnBeside(tag, player);
        }
    }
}
