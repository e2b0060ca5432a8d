/*
 * Checks that a piglin brute's buckler counts as a mob-only item: the brute has one after spawn
 * finalization is posted, the buckler is not among the brute's death drops, and a buckler lying on
 * the ground stays there until the nearby player is in creative mode. The first test uses the
 * shared game from TestGame.get(). The second runs in a fresh world under a temporary directory,
 * so its logged-in player and ticks leave the shared world alone.
 */
package games.brennan.dungeontrain.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.brennan.dungeontrain.TestGame;
import java.util.List;
import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.io.TempDir;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import org.junit.jupiter.api.Test;

/** Items only mobs may carry: a brute's buckler. */
class MobOnlyItemsTest {

    @Test
    void aDeadBruteDropsItsSwordButNotItsBuckler() {
        Main game = TestGame.get();
        PiglinBrute brute = EntityType.PIGLIN_BRUTE.create(game.server().overworld());
        // Posting FinalizeSpawnEvent with a NATURAL spawn type makes the spawn handlers on the
        // NeoForge bus equip the brute; without this post the assertion below has no buckler to
        // find.
        NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(brute, MobSpawnType.NATURAL));
        assertTrue(DisabledModContent.isMobOnlyItem(brute.getOffhandItem()), "spawned with its buckler");
        brute.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // A drop chance of 1 makes the sword's drop certain, so a missing item in the drops list
        // can only come from the mob-only rule and not from a random roll.
        brute.setDropChance(EquipmentSlot.MAINHAND, 1f);
        // The X of 500 is the key the drop filter below uses to pick this brute's items out of
        // every item entity in the overworld.
        brute.setPos(500, 64, 500);
        game.server().overworld().addFreshEntity(brute);
        brute.die();
        // Item entities are matched by exact X equal to 500, and the expected list holds one sword
        // only, so the buckler must not drop and nothing else may lie at that X.
        List<ItemStack> drops = game.server().overworld().getEntities().stream()
            .filter(e -> e instanceof ItemEntity item && item.getX() == 500).map(e -> ((ItemEntity) e).getItem()).toList();
        assertEquals(List.of(Items.IRON_SWORD), drops.stream().map(ItemStack::getItem).toList());
    }

    @Test
    void onlyACreativePlayerPicksUpABuckler(@TempDir Path world) {
        TestGame.onWorld(world, server -> {
            ServerPlayer player = server.login(new GameProfile(UUID.randomUUID(), "Picker"));
            ItemStack buckler = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("piglinproliferation:buckler")));
            ItemEntity lying = new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), buckler);
            player.level().addFreshEntity(lying);
            // Five ticks in survival give the player several chances to pick the buckler up, so
            // its still lying there afterwards shows a refusal rather than too little time.
            for (int i = 0; i < 5; i++) server.tickServer();
            assertFalse(lying.isRemoved(), "left lying in survival");
            // After the switch to creative, a single tick is expected to remove the item entity
            // and put the same stack in the player's main hand.
            player.setGameMode(GameType.CREATIVE);
            server.tickServer();
            assertTrue(lying.isRemoved());
            assertEquals(buckler, player.getMainHandItem());
        });
    }
}
