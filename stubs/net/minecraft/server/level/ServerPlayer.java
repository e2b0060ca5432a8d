// Stand-in for Minecraft's ServerPlayer: the server's player, which keeps the chat lines sent to it and saves its data.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private final List<Component> received = new ArrayList<>();
    /** Where chat lines go on their way to the player's screen; the launcher prints them. */
    public Consumer<Component> chatListener = line -> {};
    private final List<Object> packets = new ArrayList<>();
    /** Where packets go once they reach the player's client; the launcher prints them. */
    public Consumer<Object> packetListener = packet -> {};
    /** The server's connection to this player. */
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final ClientInformation clientInformation = ClientInformation.createDefault();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public final net.minecraft.world.inventory.InventoryMenu inventoryMenu = new net.minecraft.world.inventory.InventoryMenu();

    /** Single-player with cheats: the world's owner is an operator (level 4), anyone else who joins is not. */
    public boolean hasPermissions(int level) { return (server.isSingleplayerOwner(getGameProfile()) ? 4 : 0) >= level; }

    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    @Override public boolean isCreative() { return gameMode.getGameModeForPlayer().isCreative(); }

    public PlayerAdvancements getAdvancements() { return advancements; }

    /** Switches the player's game mode after NeoForge's event; false when cancelled or unchanged. */
    public boolean setGameMode(GameType mode) {
        PlayerEvent.PlayerChangeGameModeEvent event = new PlayerEvent.PlayerChangeGameModeEvent(this, gameMode.getGameModeForPlayer(), mode);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        return gameMode.changeGameModeForPlayer(event.getNewGameMode());
    }

    @Override public void sendSystemMessage(Component message) {
        received.add(message);
        chatListener.accept(message);
    }

    /** The menu open on this player, or null. */
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu;

    /** Opens a menu on this player; their client opens the screen bound to its type, with its title. */
    public void openMenu(net.minecraft.world.MenuProvider provider) {
        var menu = provider.createMenu(1, getInventory(), this);
        containerMenu = menu;
        var mc = net.minecraft.client.Minecraft.getInstance();
        mc.execute(() -> net.minecraft.client.gui.screens.MenuScreens.create(menu, mc, provider.getDisplayName()));
    }

    /** Every chat line this player has been sent. */
    public List<Component> receivedMessages() { return received; }

    /** A packet reached this player's client. */
    public void receivePacket(Object packet) {
        packets.add(packet);
        packetListener.accept(packet);
    }

    /** The options the player's client reported. */
    public ClientInformation clientInformation() { return clientInformation; }

    /** The player's file: persistent data and equipment. */
    public CompoundTag saveData() {
        CompoundTag tag = new CompoundTag();
        tag.put("NeoForgeData", getPersistentData().copy());
        CompoundTag gear = new CompoundTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) gear.put(slot.name(), stack.save(HolderLookup.Provider.BUILT_IN, new CompoundTag()));
        }
        tag.put("Equipment", gear);
        net.minecraft.nbt.ListTag pos = new net.minecraft.nbt.ListTag();
        for (double v : new double[] {getX(), getY(), getZ()}) pos.add(net.minecraft.nbt.DoubleTag.valueOf(v));
        tag.put("Pos", pos);
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        CompoundTag attached = new CompoundTag();
        attachments().forEach((type, value) -> {
            if (type.isSerializable()) attached.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), write(type, value));
        });
        tag.put("neoforge:attachments", attached);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> net.minecraft.nbt.Tag write(AttachmentType<T> type, Object value) {
        return type.write((T) value, HolderLookup.Provider.BUILT_IN);
    }

    private <T> void read(AttachmentType<T> type, net.minecraft.nbt.Tag tag) {
        setData(type, type.read(tag, HolderLookup.Provider.BUILT_IN));
    }

    public void loadData(CompoundTag tag) {
        net.minecraft.nbt.ListTag pos = tag.getList("Pos", net.minecraft.nbt.Tag.TAG_DOUBLE);
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        CompoundTag data = tag.getCompound("NeoForgeData");
        data.getAllKeys().forEach(k -> getPersistentData().put(k, data.get(k).copy()));
        gameMode.changeGameModeForPlayer(GameType.byId(tag.getInt("playerGameType")));
        CompoundTag attached = tag.getCompound("neoforge:attachments");
        for (String key : attached.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(net.minecraft.resources.ResourceLocation.parse(key));
            if (type != null && type.isSerializable()) read(type, attached.get(key));
        }
        CompoundTag gear = tag.getCompound("Equipment");
        for (String slot : gear.getAllKeys()) {
            setItemSlot(EquipmentSlot.valueOf(slot), ItemStack.parseOptional(HolderLookup.Provider.BUILT_IN, gear.getCompound(slot)));
        }
    }
}
