/*
 * Checks how SpawnEggMobNbt.read pulls mob NBT out of an item's data components. Block entity data
 * is read before entity data, and an "EntityTag" wrapper is unwrapped. The "id" key is dropped,
 * and null is returned when nothing else is left.
 */
package games.brennan.dungeontrain.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import games.brennan.dungeontrain.TestGame;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.Test;

class SpawnEggMobNbtTest {
    /**
     * Builds a mob tag with an id and, when the name is not null, a CustomName.
     */
    private static CompoundTag tag(String id, String name) {
        CompoundTag t = new CompoundTag();
        t.putString("id", id);
        if (name != null) t.putString("CustomName", name);
        return t;
    }

    @Test
    void readsBlockEntityDataFirstUnwrappingEntityTagAndDropsTheId() {
        TestGame.get();
        // A diamond is enough as the "egg", since only its data components are read, not its item
        // type.
        ItemStack egg = new ItemStack(Items.DIAMOND);
        egg.set(DataComponents.ENTITY_DATA, CustomData.of(tag("minecraft:cow", "Daisy")));
        assertEquals("Daisy", SpawnEggMobNbt.read(egg).getString("CustomName"));
        // The id is removed from what read returns, so only the mob's own data is left.
        assertEquals(false, SpawnEggMobNbt.read(egg).contains("id"));

        CompoundTag wrapped = new CompoundTag();
        wrapped.put("EntityTag", tag("minecraft:witch", "Agatha"));
        // Once BLOCK_ENTITY_DATA is set it is read first, and its "EntityTag" is unwrapped, so
        // Agatha wins over the Daisy still in ENTITY_DATA.
        egg.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(wrapped));
        assertEquals("Agatha", SpawnEggMobNbt.read(egg).getString("CustomName"));

        egg.set(DataComponents.BLOCK_ENTITY_DATA, CustomData.of(tag("minecraft:pig", null)));
        // Block entity data holding only an id yields null; the ENTITY_DATA with Daisy is not used
        // as a fallback once block entity data is present.
        assertNull(SpawnEggMobNbt.read(egg), "nothing but the id");
        // An item with neither component yields null.
        assertNull(SpawnEggMobNbt.read(new ItemStack(Items.DIAMOND)));
    }
}
