// Stand-in for Minecraft's PlayerAdvancements: one player's advancement progress and the award path (a mixin target).
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.MixinCallbacks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps progress in memory only, with no saving or loading, unlike Minecraft's per-player
 * advancement file.
 */
public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.value().criteria().keySet()));
    }

    /** Completes a criterion; a shown advancement that is now done is announced in chat. */
    public boolean award(AdvancementHolder advancement, String criterionKey) {
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("award", true);
        MixinCallbacks.inject(PlayerAdvancements.class, "award", "HEAD", this, cir, advancement, criterionKey);
        if (cir.isCancelled()) return Boolean.TRUE.equals(cir.getReturnValue());
        AdvancementProgress done = getOrStartProgress(advancement);
        if (!done.grantProgress(criterionKey)) return false;
        NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementProgressEvent(player, advancement, done, criterionKey,
            AdvancementEvent.AdvancementProgressEvent.ProgressType.GRANT));
        if (done.isDone()) {
            NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
            // The announcement ignores the announceAdvancements game rule that Minecraft checks
            // and is plain English, not translatable.
            advancement.value().display().filter(DisplayInfo::shouldAnnounceChat).ifPresent(d -> player.server.getPlayerList().broadcastSystemMessage(
                Component.literal(player.getScoreboardName() + " has made the advancement [" + d.title().getString() + "]"), false));
            // The player's own client shows the advancement's toast.
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // The toast goes straight to the local client when its player matches, where Minecraft
            // sends the client an update packet.
            if (mc.player != null && mc.player.getUUID().equals(player.getUUID())) {
                advancement.value().display().ifPresent(d -> mc.getToasts().addAdvancement(d.title()));
            }
        }
        return true;
    }

    public boolean revoke(AdvancementHolder advancement, String criterionKey) {
        AdvancementProgress done = getOrStartProgress(advancement);
        if (!done.revokeProgress(criterionKey)) return false;
        NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementProgressEvent(player, advancement, done, criterionKey,
            AdvancementEvent.AdvancementProgressEvent.ProgressType.REVOKE));
        return true;
    }
}
