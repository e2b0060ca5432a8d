package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.chat.ChatClick;
import games.brennan.dungeontrain.client.ChatClickActions;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Posts the one-time chat suggestion to install ffmpeg, with an install button, and reports
 * the install outcome in chat.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class FfmpegHint {

    /** Read back and handled by {@code games.brennan.dungeontrain.client.ChatClickActions}. */
    static final String CLICK_ACTION = "ffmpeg";

    private static final String KEY = "chat.dungeontrain.live.ffmpeg.";
    /** How close to the TV counts. Squared blocks. */
    private static final double NEAR_SQ = 16.0 * 16.0;

    private static boolean posted;

    private FfmpegHint() {
    }

    /** The install-state watcher rides the client tick. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        FfmpegSupport.watch();
    }

    /** A TV screen was just opened at {@code tvPos}, or {@code null} when there is no position. */
    static void shown(@Nullable BlockPos tvPos) {
        if (posted || FfmpegInstaller.running()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Only near the screen it's for.
        if (tvPos != null && mc.player.distanceToSqr(tvPos.getCenter()) > NEAR_SQ) return;
        posted = true;
        mc.player.displayClientMessage(hint(), false);
    }

    private static Component hint() {
        MutableComponent button = Component.translatable(KEY + "button")
            .withStyle(s -> s.withColor(ChatFormatting.GREEN)
                .withUnderlined(true)
                .withClickEvent(ChatClick.event(CLICK_ACTION, "install"))
                .withHoverEvent(new HoverEvent(
                    HoverEvent.Action.SHOW_TEXT, Component.translatable(KEY + "button.hover"))));
        return Component.translatable(KEY + "hint")
            .withStyle(ChatFormatting.GOLD)
            .append(" ").append(button);
    }

    private static void say(String key, ChatFormatting colour) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.displayClientMessage(Component.translatable(KEY + key).withStyle(colour), false);
        }
    }

    /** Hook the install outcomes to chat and route the button click. */
    public static void registerClicks() {
        FfmpegInstaller.setListener(new FfmpegInstaller.Listener() {
            @Override
            public void installed() {
                say("ready", ChatFormatting.GREEN);
            }

            @Override
            public void failed() {
                say("failed", ChatFormatting.RED);
            }
        });
        ChatClickActions.register(CLICK_ACTION, args -> {
            if (args.isEmpty() || !args.get(0).equals("install")) return;
            if (FfmpegInstaller.running()) return; // already working; the listener will report
            if (FfmpegSupport.state() == FfmpegSupport.State.READY) { // something else got there first
                say("ready", ChatFormatting.GREEN);
                return;
            }
            say("installing", ChatFormatting.GRAY);
            FfmpegInstaller.install();
        });
    }
}
