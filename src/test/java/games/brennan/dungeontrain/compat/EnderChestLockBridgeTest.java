/*
 * Checks the bridge to Ender Chest Persistence: with the isolated stash on, each difficulty swaps
 * in its own chest slot and a labelled title, and after logout the bridge stops swapping. It also
 * checks that the free play slot test reads the stored NBT file and gives false when the file is
 * missing or unreadable.
 */
package games.brennan.dungeontrain.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import games.brennan.dungeontrain.TestGame;
import games.brennan.dungeontrain.config.DungeonTrainConfig;
import games.brennan.enderchestpersistence.EnderChestStore;
import java.nio.file.Files;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class EnderChestLockBridgeTest {
    @Test
    void isolatedStashGivesEachDifficultyItsOwnLabelledSlot() throws Exception {
        MinecraftServer server = TestGame.get().server();
        assertTrue(EnderChestLockBridge.isActive(), "installed at start: Ender Chest Persistence is present");
        ServerPlayer player = server.login(new GameProfile(UUID.randomUUID(), "Stasher"));
        Component title = Component.literal("Ender Chest");
        try {
            player.getEnderChestInventory().setItem(3, new ItemStack(Items.DIAMOND));
            // With the isolated stash off there is no title override.
            assertEquals(Optional.empty(), EnderChestLockBridge.titleFor(player, title));

            DungeonTrainConfig.DIFFICULTY_ISOLATED_STASH.set(true);
            server.setDifficulty(Difficulty.HARD, true);
            // On Hard the player is moved to the default_hard slot. That chest starts empty, and
            // its title gains the difficulty in parentheses.
            EnderChestLockBridge.engage(player);
            assertEquals("default_hard", EnderChestStore.slotFor(player));
            assertTrue(player.getEnderChestInventory().getItem(3).isEmpty(), "the hard chest starts empty");
            assertEquals("Ender Chest (Hard)", EnderChestLockBridge.titleFor(player, title).orElseThrow().getString());

            // Normal keeps the default slot, where the diamond was saved.
            server.setDifficulty(Difficulty.NORMAL, true);
            EnderChestLockBridge.engage(player);
            assertEquals(Items.DIAMOND, player.getEnderChestInventory().getItem(3).getItem());

            // Once released at logout, a swap is left to ECP.
            server.logout(player);
            server.setDifficulty(Difficulty.HARD, true);
            // After logout, engage no longer swaps, so the diamond stays although the difficulty
            // is Hard.
            EnderChestLockBridge.engage(player);
            assertEquals(Items.DIAMOND, player.getEnderChestInventory().getItem(3).getItem());
        } finally {
            // Puts the option and difficulty back, and logs the player out only if they are still
            // on the list.
            DungeonTrainConfig.DIFFICULTY_ISOLATED_STASH.set(false);
            server.setDifficulty(Difficulty.NORMAL, true);
            if (server.getPlayerList().getPlayers().contains(player)) server.logout(player);
        }
    }

    @Test
    void freePlaySlotReachIsReadFromTheStoredFile() throws Exception {
        UUID id = UUID.randomUUID();
        // A random id has no stored file, so the answer is false.
        assertFalse(EnderChestLockBridge.freePlaySlotReachesBeyond(id, 0), "no file yet");
        // Writes a compressed NBT file whose creative list holds one item in slot 5.
        CompoundTag item = new CompoundTag();
        item.putByte("Slot", (byte) 5);
        ListTag creative = new ListTag();
        creative.add(item);
        CompoundTag root = new CompoundTag();
        root.put("creative", creative);
        NbtIo.writeCompressed(root, EnderChestStore.file(id));
        // With an item in slot 5 the answer is true for 5 and false for 6.
        assertTrue(EnderChestLockBridge.freePlaySlotReachesBeyond(id, 5));
        assertFalse(EnderChestLockBridge.freePlaySlotReachesBeyond(id, 6));

        // Plain text in place of NBT gives false rather than an exception.
        Files.writeString(EnderChestStore.file(id), "not nbt");
        assertFalse(EnderChestLockBridge.freePlaySlotReachesBeyond(id, 0), "an unreadable file reaches nothing");
    }
}
