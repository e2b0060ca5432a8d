// Stand-in for Ender Chest Persistence's EnderChestStore: keeps each player's Ender Chest in a file of their own, one list per slot key, and lets other mods choose the slot.
package games.brennan.enderchestpersistence;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.slf4j.Logger;

public final class EnderChestStore {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** The slot a player's chest lives in when no provider picks another. */
    public static final String DEFAULT_KEY = "default";
    private static final List<SlotProvider> PROVIDERS = new CopyOnWriteArrayList<>();
    /** The slot each online player's chest was loaded from. */
    private static final Map<UUID, String> LOADED = new ConcurrentHashMap<>();

    /** Picks a player's slot key; null keeps the default. */
    @FunctionalInterface
    public interface SlotProvider {
        String slotFor(ServerPlayer player, String defaultKey);
    }

    static {
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, PlayerEvent.PlayerLoggedInEvent.class, e -> {
            if (e.getEntity() instanceof ServerPlayer p) refreshSlot(p);
        });
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class, e -> {
            String key = LOADED.remove(e.getEntity().getUUID());
            if (key != null && e.getEntity() instanceof ServerPlayer p) store(p, key);
        });
    }

    private EnderChestStore() {}

    public static void registerSlotProvider(SlotProvider provider) { PROVIDERS.add(provider); }

    /** The player's chest file: compressed NBT, one list of items (each with its Slot byte) per slot key. */
    public static Path file(UUID uuid) {
        return FMLPaths.GAMEDIR.get().resolve("enderchestpersistence").resolve(uuid + ".dat");
    }

    /** The slot the player's chest belongs in now. */
    public static String slotFor(ServerPlayer player) {
        for (SlotProvider provider : PROVIDERS) {
            String key = provider.slotFor(player, DEFAULT_KEY);
            if (key != null) return key;
        }
        return DEFAULT_KEY;
    }

    /** Moves the player onto their current slot: the chest is saved under the old key and filled from the new one. */
    public static void refreshSlot(ServerPlayer player) {
        String next = slotFor(player);
        String current = LOADED.get(player.getUUID());
        if (next.equals(current)) return;
        if (current != null) store(player, current);
        CompoundTag root = read(player.getUUID());
        PlayerEnderChestContainer chest = player.getEnderChestInventory();
        chest.clearContent();
        ListTag items = root.getList(next, Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.getCompound(i);
            int slot = item.getByte("Slot") & 0xFF;
            if (slot < chest.getContainerSize()) chest.setItem(slot, ItemStack.parseOptional(player.server.registryAccess(), item));
        }
        LOADED.put(player.getUUID(), next);
        LOGGER.info("[EnderChestPersistence] {} uses Ender Chest slot '{}'", player.getScoreboardName(), next);
    }

    private static void store(ServerPlayer player, String key) {
        CompoundTag root = read(player.getUUID());
        ListTag items = new ListTag();
        PlayerEnderChestContainer chest = player.getEnderChestInventory();
        for (int i = 0; i < chest.getContainerSize(); i++) {
            if (chest.getItem(i).isEmpty()) continue;
            CompoundTag item = (CompoundTag) chest.getItem(i).save(player.server.registryAccess(), new CompoundTag());
            item.putByte("Slot", (byte) i);
            items.add(item);
        }
        root.put(key, items);
        try {
            NbtIo.writeCompressed(root, file(player.getUUID()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static CompoundTag read(UUID uuid) {
        Path file = file(uuid);
        if (!Files.isRegularFile(file)) return new CompoundTag();
        try {
            return NbtIo.readCompressed(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
