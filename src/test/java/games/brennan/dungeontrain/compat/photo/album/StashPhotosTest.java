/*
 * Tests photos kept in an ender chest across worlds. Opening the chest stashes a photo's pixels
 * under a content hash in a store outside the world, and on a second server the same chest shows
 * the photo by a hash-based exposure id with its pixels. A photo put into the chest in the second
 * world, whose pixels exist only in the first, is recovered when the chest opens. Photos whose
 * pixels cannot be found are left as the very same item instances.
 */
package games.brennan.dungeontrain.compat.photo.album;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import games.brennan.dungeontrain.TestGame;
import io.github.mortuusars.exposure.Exposure;
import io.github.mortuusars.exposure.ExposureServer;
import io.github.mortuusars.exposure.world.camera.frame.Frame;
import io.github.mortuusars.exposure.world.level.storage.ExposureIdentifier;
import java.util.UUID;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.junit.jupiter.api.Test;

class StashPhotosTest {
    private static void openEnderChest(ServerPlayer player) {
        // Posting PlayerContainerEvent.Open with a chest menu over the ender chest inventory runs
        // the open-chest handlers without a real block or screen.
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, new ChestMenu(player.getEnderChestInventory())));
    }

    /**
     * Describes a stored exposure as width x height, or "missing" when the repository has nothing
     * under the id, so assertions compare one string.
     */
    private static String size(String exposureId) {
        return ExposureServer.exposureRepository().load(exposureId).map(d -> d.width() + "x" + d.height()).orElse("missing");
    }

    @Test
    void stashedPhotoShowsInASecondWorldAndAnUnstashedOneIsRecoveredFromTheFirst() {
        Main game = TestGame.get();
        MinecraftServer first = game.server();
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Snapper");
        // Both photos are taken in the first world by the shared player; holding air afterwards
        // empties the hand.
        ItemStack stashed = game.photo(), unstashed = game.photo();
        game.run("hold minecraft:air");
        ServerPlayer player = first.login(profile);
        player.getEnderChestInventory().setItem(0, stashed);
        openEnderChest(player);
        // After the open event, slot 0 holds a photo with a known hash, and the stash store must
        // report that hash.
        String hash = AlbumPageImages.knownHash(player.getEnderChestInventory().getItem(0)).orElseThrow();
        assertTrue(StashPhotoStore.get().has(hash));
        first.logout(player);

        // The second server's world sits in a sibling directory of the first world's root, so the
        // worlds are separate while the stash store is shared.
        MinecraftServer second = new MinecraftServer(first.getWorldPath(LevelResource.ROOT).resolveSibling("second"));
        second.start();
        try {
            PlayerEnderChestContainer chest = second.login(profile).getEnderChestInventory();
            // In the second world the chest item's exposure id is derived from the hash, and its
            // pixels load at 64x36.
            assertEquals(AlbumImageHash.exposureId(hash), AlbumPageImages.exposureId(chest.getItem(0)));
            assertEquals("64x36", size(AlbumImageHash.exposureId(hash)));

            chest.setItem(1, unstashed);
            openEnderChest(second.getPlayerList().getPlayers().get(0));
            // Opening the chest in the second world makes the unstashed photo's pixels loadable
            // both under its original id and under the id of the item now in slot 1.
            assertEquals("64x36", size(AlbumPageImages.exposureId(unstashed)));
            assertEquals("64x36", size(AlbumPageImages.exposureId(chest.getItem(1))));
        } finally {
            // Stopping the second server and making the first current again in a finally keeps
            // later tests on the shared world even when an assertion fails.
            second.stop();
            ServerLifecycleHooks.setCurrentServer(first);
        }
    }

    @Test
    void photosWhosePixelsAreNowhereStayAsTheyWere() {
        ServerPlayer player = TestGame.get().server().login(new GameProfile(UUID.randomUUID(), "Lost"));
        // One id is in the hash-based form and one is a plain id; the test expects pixels for
        // neither to be found anywhere.
        String[] ids = {AlbumImageHash.exposureId("0".repeat(32)), "Nobody_1"};
        for (int i = 0; i < ids.length; i++) {
            ItemStack photo = new ItemStack(Exposure.Items.PHOTOGRAPH);
            photo.set(Exposure.DataComponents.PHOTOGRAPH_FRAME, new Frame(ExposureIdentifier.id(ids[i]), "color", "Lost"));
            player.getEnderChestInventory().setItem(i, photo);
        }
        ItemStack unknownHash = player.getEnderChestInventory().getItem(0), missing = player.getEnderChestInventory().getItem(1);
        openEnderChest(player);
        // assertSame checks that the open handler left the very same ItemStack instances in place
        // rather than replacing them.
        assertSame(unknownHash, player.getEnderChestInventory().getItem(0));
        assertSame(missing, player.getEnderChestInventory().getItem(1));
        assertEquals("missing", size(ids[0]));
        TestGame.get().server().logout(player);
    }
}
