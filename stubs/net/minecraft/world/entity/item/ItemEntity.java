// Stand-in for Minecraft's ItemEntity: an item stack lying in a level.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public static final EntityType<ItemEntity> TYPE = EntityType.register("item", (t, l) -> new ItemEntity(l, 0, 0, 0, ItemStack.EMPTY, 0, 0, 0));

    private final ItemStack item;
    private boolean unlimitedLifetime;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item, double dx, double dy, double dz) {
        super(TYPE, level);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() { return item; }

    /** The item never despawns. */
    public void setUnlimitedLifetime() { unlimitedLifetime = true; }

    @Override public String toString() { return "ItemEntity{" + item + " at " + position() + "}"; }
}
