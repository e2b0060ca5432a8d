package games.brennan.dungeontrain.event;

import games.brennan.dungeontrain.item.LiveHeadpiecePendingTag;
import games.brennan.dungeontrain.player.ServerLiveStatus;
import games.brennan.dungeontrain.registry.ModDataAttachments;
import games.brennan.dungeontrain.registry.ModItems;
import games.brennan.ediblebackpacks.registry.ModAttachments;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class LiveEyeLootResolver {

    /** How long after being given one a player must wait before another (15 minutes). */
    public static final long COOLDOWN_TICKS = 18000L;

    /** The chance of still getting the live eye while someone is already live. */
    public static final float LIVE_KEEP_CHANCE = 0.10f;

    /** The TV item handed out instead of a live eye. */
    private static final ResourceLocation TV_ID = ResourceLocation.fromNamespaceAndPath("vista", "television");

    public enum Outcome { LIVE_EYE, TV }

    private LiveEyeLootResolver() {}

    /**
     * Which item a rider gets: the live eye only when they may loot it, hold none yet and are off
     * cooldown, and either nobody is live or the roll lands under {@link #LIVE_KEEP_CHANCE}.
     */
    public static Outcome decide(boolean mayLoot, boolean holdsLiveEye, boolean onCooldown,
                                 boolean anyoneLive, float roll) {
        return decide(mayLoot, holdsLiveEye, onCooldown, anyoneLive, false, roll);
    }

    /** Same, with the banned check first: a banned rider never gets one. */
    public static Outcome decide(boolean mayLoot, boolean holdsLiveEye, boolean onCooldown,
                                 boolean anyoneLive, boolean banned, float roll) {
        if (banned) return Outcome.TV;
        if (!mayLoot || holdsLiveEye || onCooldown) return Outcome.TV;
        if (anyoneLive && roll >= LIVE_KEEP_CHANCE) return Outcome.TV;
        return Outcome.LIVE_EYE;
    }

    /** A seenAt of 0 means never given one; a stamp later than now reads as off cooldown. */
    public static boolean onCooldown(long seenAt, long now) {
        return seenAt > 0L && now >= seenAt && now - seenAt < COOLDOWN_TICKS;
    }

    /**
     * The player's next headwear lot: a fresh live eye, or the TV. Granting an eye stamps the
     * cooldown immediately, so opening a second crate within the cooldown yields the TV.
     */
    public static ItemStack resolve(ServerPlayer player) {
        Outcome outcome = decide(
            ContentModeMirror.mayLootLiveHeadpiece(player),
            holdsLiveEye(player),
            onCooldown(player),
            ServerLiveStatus.isLiveForEyes(player.server),
            LiveModeration.isBanned(player.getUUID()),
            player.getRandom().nextFloat());
        if (outcome == Outcome.LIVE_EYE) {
            markSeen(player);
            ItemStack eye = new ItemStack(ModItems.LIVE_HEADPIECE.get());
            LiveHeadpiecePendingTag.markUnclaimed(eye);
            return eye;
        }
        return tv();
    }

    /**
     * Whether the player may be granted a live eye right now under the same gate as the loot roll
     * (may loot it, off cooldown, holding none, not banned), with no roll involved.
     */
    public static boolean mayGrant(ServerPlayer player) {
        return decide(
            ContentModeMirror.mayLootLiveHeadpiece(player),
            holdsLiveEye(player),
            onCooldown(player),
            /* anyoneLive */ false,
            LiveModeration.isBanned(player.getUUID()),
            /* roll */ 0f) == Outcome.LIVE_EYE;
    }

    /** A fresh live eye marked unclaimed. Does not stamp the cooldown. */
    public static ItemStack unclaimedEye() {
        ItemStack eye = new ItemStack(ModItems.LIVE_HEADPIECE.get());
        LiveHeadpiecePendingTag.markUnclaimed(eye);
        return eye;
    }

    /**
     * Finalises a filled container: if the player already holds a live eye, unclaimed eyes become
     * TVs; a real eye in it stamps the cooldown; pending markers are resolved in place.
     *
     * @return whether the container changed
     */
    public static boolean resolveContainer(ServerPlayer player, Container container) {
        boolean changed = false;
        if (holdsLiveEye(player)) {
            for (int i = 0; i < container.getContainerSize(); i++) {
                if (LiveHeadpiecePendingTag.isUnclaimed(container.getItem(i))) {
                    container.setItem(i, tv());
                    changed = true;
                }
            }
        }
        if (countRealLiveEyes(container) > 0) markSeen(player);
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (LiveHeadpiecePendingTag.isPending(container.getItem(i))) {
                container.setItem(i, resolve(player));
                changed = true;
            }
        }
        return changed;
    }

    /** How many live eyes are held beyond the first one. */
    public static int extrasOver(int held) {
        return Math.max(0, held - 1);
    }

    /** True when the container holds any live eye item. Read-only. */
    public static boolean holdsAnyLiveEye(Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).is(ModItems.LIVE_HEADPIECE.get())) return true;
        }
        return false;
    }

    /** True when the player already holds one in their inventory, ender chest or backpack. */
    public static boolean holdsLiveEye(ServerPlayer player) {
        return heldLiveEyes(player) > 0;
    }

    /** Every live eye the player carries across inventory, ender chest and backpack. */
    public static int heldLiveEyes(ServerPlayer player) {
        return countRealLiveEyes(player.getInventory())
            + countRealLiveEyes(player.getEnderChestInventory())
            + LiveEyeHoldings.count(backpack(player));
    }

    /** The player's backpack item handler. */
    static ItemStackHandler backpack(ServerPlayer player) {
        return player.getData(ModAttachments.BACKPACK).items();
    }

    /** Live eyes across any container (inventory, ender chest, or a pulled hoard). */
    public static int countRealLiveEyes(Container container) {
        return LiveEyeHoldings.count(container);
    }

    private static boolean onCooldown(ServerPlayer player) {
        return onCooldown(player.getData(ModDataAttachments.LIVE_EYE_SEEN_AT.get()), now(player));
    }

    /** Stamps the live-eye cooldown with the current overworld game time. */
    public static void markSeen(ServerPlayer player) {
        player.setData(ModDataAttachments.LIVE_EYE_SEEN_AT.get(), now(player));
    }

    private static long now(ServerPlayer player) {
        return player.server.overworld().getGameTime();
    }

    static ItemStack tv() {
        Item item = BuiltInRegistries.ITEM.get(TV_ID);
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }
}
