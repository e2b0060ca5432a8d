// Stand-in for Minecraft's Player: a living entity played by a person, with a profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = EntityType.register("player", (t, l) -> null);

    private final GameProfile profile;
    private final PlayerEnderChestContainer enderChest = new PlayerEnderChestContainer();
    private final Inventory inventory = new Inventory(this);

    protected Player(Level level, GameProfile profile) {
        super(TYPE, level);
        this.profile = profile;
        setUUID(profile.getId());
    }

    /** The main hand is the selected hotbar slot. */
    @Override public net.minecraft.world.item.ItemStack getItemBySlot(net.minecraft.world.entity.EquipmentSlot slot) {
        return slot == net.minecraft.world.entity.EquipmentSlot.MAINHAND ? inventory.getSelected() : super.getItemBySlot(slot);
    }

    @Override protected void putItemSlot(net.minecraft.world.entity.EquipmentSlot slot, net.minecraft.world.item.ItemStack stack) {
        if (slot == net.minecraft.world.entity.EquipmentSlot.MAINHAND) inventory.setItem(inventory.selected, stack);
        else super.putItemSlot(slot, stack);
    }

    public GameProfile getGameProfile() { return profile; }

    public PlayerEnderChestContainer getEnderChestInventory() { return enderChest; }

    public Inventory getInventory() { return inventory; }

    /** Throws {@code stack} out in front of the player. */
    public net.minecraft.world.entity.item.ItemEntity drop(net.minecraft.world.item.ItemStack stack, boolean randomly) {
        // Here randomly is ignored and the item gets no motion and no pickup delay, while
        // Minecraft throws it forward with a pickup delay.
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack, 0, 0, 0);
        level().addFreshEntity(item);
        return item;
    }

    public Component getName() { return Component.literal(profile.getName()); }

    public String getScoreboardName() { return profile.getName(); }

    public abstract void sendSystemMessage(Component message);

    /** Whether the player plays in creative; the server's player knows its game mode. */
    public boolean isCreative() { return false; }

    /**
     * The actionBar flag is ignored here and the message goes out as a system message, while
     * Minecraft's base player shows nothing.
     */
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message);
    }
}
