// Stand-in for Minecraft's ItemEntity: an item stack lying in a level, which a player who touches it picks up.
package net.minecraft.world.entity.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private boolean unlimitedLifetime;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item, double dx, double dy, double dz) {
        this(level, x, y, z, item);
    }

    public ItemStack getItem() { return item; }

    public void setItem(ItemStack item) { this.item = item; }

    /** The item never despawns. */
    public void setUnlimitedLifetime() { unlimitedLifetime = true; }

    public void setDefaultPickUpDelay() { pickupDelay = 10; }

    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    /** One tick of the pickup delay. */
    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
    }

    /**
     * A player touches the item: mods may refuse or allow it, then it goes to their empty main hand
     * (the stand-in's player has no other inventory) once the delay is over.
     */
    public void playerTouch(Player player) {
        TriState allowed = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, this)).canPickup();
        if (allowed == TriState.FALSE || (allowed == TriState.DEFAULT && pickupDelay > 0)) return;
        if (isRemoved() || !player.getMainHandItem().isEmpty()) return;
        player.setItemInHand(InteractionHand.MAIN_HAND, item);
        discard();
    }

    @Override protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        if (!item.isEmpty()) tag.put("Item", item.save(registryAccess()));
    }

    @Override protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        item = ItemStack.parseOptional(registryAccess(), tag.getCompound("Item"));
    }

    @Override public String toString() { return "ItemEntity{" + item + " at " + position() + "}"; }
}
