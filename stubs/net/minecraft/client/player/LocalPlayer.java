// Stand-in for Minecraft's LocalPlayer: the client's own player, a copy of the server's kept in step each tick;
// it moves itself by its motion (with the game's ground and air drag) and tells the server where it is.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class LocalPlayer extends net.minecraft.world.entity.player.Player {
    /** Motion kept each tick on the ground and in the air. */
    private static final double GROUND_DRAG = 0.546, AIR_DRAG = 0.91;
    public final ClientPacketListener connection;
    private final ServerPlayer serverPlayer;
    private final Abilities abilities = new Abilities();
    private boolean shiftKeyDown;

    public LocalPlayer(Level level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
        this.connection = new ClientPacketListener(serverPlayer);
        syncFromServer();
    }

    public boolean isSpectator() { return serverPlayer.isSpectator(); }

    public Abilities getAbilities() { return abilities; }

    public boolean isFallFlying() { return false; }

    public boolean isInWater() { return level().getBlockState(blockPosition()).is(Blocks.WATER); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public float getViewYRot(float partialTick) { return getYRot(); }

    /** A line the client shows itself goes to the HUD's chat. */
    @Override public void sendSystemMessage(Component message) { net.minecraft.client.Minecraft.getInstance().gui.getChat().addMessage(message); }

    /**
     * Asks to respawn: the server brings the player back to a new life (NeoForge's respawn event), and the client gets
     * its new player (NeoForge's clone event).
     */
    public void respawn() {
        serverPlayer.getServer().execute(() -> {
            serverPlayer.setHealth(20.0F);
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent(serverPlayer, false));
        });
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone());
    }

    /** The server's view of the player reaches the client, as the game's equipment, health and position sync does. */
    public void syncFromServer() {
        for (EquipmentSlot slot : EquipmentSlot.values()) setItemSlot(slot, serverPlayer.getItemBySlot(slot));
        setHealth(serverPlayer.getHealth());
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        setYRot(serverPlayer.getYRot());
        setOnGround(serverPlayer.onGround());
    }

    /** The player's own movement this tick: moves by its motion, which then drags, and the server is told the new position. */
    public void aiStep() {
        var v = getDeltaMovement();
        setPos(getX() + v.x, getY() + v.y, getZ() + v.z);
        double drag = onGround() ? GROUND_DRAG : AIR_DRAG;
        setDeltaMovement(new net.minecraft.world.phys.Vec3(v.x * drag, v.y * drag, v.z * drag));
        serverPlayer.setPos(getX(), getY(), getZ());
    }
}
