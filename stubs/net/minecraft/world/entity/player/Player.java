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

    protected Player(Level level, GameProfile profile) {
        super(TYPE, level);
        this.profile = profile;
        setUUID(profile.getId());
    }

    private final Inventory inventory = new Inventory();

    public Inventory getInventory() { return inventory; }

    /** The main hand is the selected hotbar slot. */
    @Override public net.minecraft.world.item.ItemStack getItemBySlot(net.minecraft.world.entity.EquipmentSlot slot) {
        return slot == net.minecraft.world.entity.EquipmentSlot.MAINHAND ? inventory.getSelected() : super.getItemBySlot(slot);
    }

    @Override public void setItemSlot(net.minecraft.world.entity.EquipmentSlot slot, net.minecraft.world.item.ItemStack stack) {
        if (slot == net.minecraft.world.entity.EquipmentSlot.MAINHAND) inventory.setItem(inventory.selected, stack);
        else super.setItemSlot(slot, stack);
    }

    @Override public float getEyeHeight() { return 1.62F; }

    /** Throws the stack out in front of the player. */
    public void drop(net.minecraft.world.item.ItemStack stack, boolean all) {
        level().addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack, 0, 0, 0));
    }

    public GameProfile getGameProfile() { return profile; }

    public PlayerEnderChestContainer getEnderChestInventory() { return enderChest; }

    public Component getName() { return Component.literal(profile.getName()); }

    public String getScoreboardName() { return profile.getName(); }

    public abstract void sendSystemMessage(Component message);

    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message);
    }
}
