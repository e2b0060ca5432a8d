/*
 * Draws the streams of a worn TV as panes at the top right of the HUD after each rendered frame.
 * While chat is open, a click on the panes changes their layout. onFrameEnd reports the head item
 * to HeadViewerPanes every frame, whether or not it is a TV, then draws through LiveRecOverlay's
 * GUI pass. Drawing and clicks both take their boxes from HeadViewerPanes.current with the same
 * configured width, so the boxes that are clicked are the boxes that are drawn.
 */
package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.compat.vista.TvItems;
import games.brennan.dungeontrain.config.LiveFeedClientConfig;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * The head viewer: while a TV is worn, its stream panes sit at the top right of the HUD, laid out by
 * {@link HeadViewerPanes}.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class LiveHeadViewer {

    /** Gap to the screen's edges, in GUI units. */
    static final int MARGIN = 4;

    /** A panel's bounds in GUI units. */
    public record Box(int x, int y, int w, int h) {}

    private LiveHeadViewer() {}

    /** A panel {@code boxWidth} wide at the given proportion, at the top right. */
    public static Box layout(int guiWidth, int boxWidth, float aspectRatio) {
        // The height follows the aspect ratio: a GUI 480 wide, a box 160 wide and a ratio of 16/9
        // give x 316, y 4 and a 160×90 box.
        return new Box(guiWidth - boxWidth - MARGIN, MARGIN, boxWidth, Math.round(boxWidth / aspectRatio));
    }

    public static boolean contains(Box b, double x, double y) {
        // Left and top edges count as inside and right and bottom edges as outside, matching the
        // exclusive far corner that fill uses.
        return x >= b.x() && x < b.x() + b.w() && y >= b.y() && y < b.y() + b.h();
    }

    @SubscribeEvent
    public static void onFrameEnd(RenderFrameEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn without a world or player, while any screen other than chat is open, or
        // while hideGui is set.
        if (mc.level == null || mc.player == null || mc.screen != null && !(mc.screen instanceof ChatScreen)
                || mc.options.hideGui) return;
        ItemStack head = mc.player.getItemBySlot(EquipmentSlot.HEAD);
        // Called before the TV check, so HeadViewerPanes is also told when the head slot holds no
        // TV.
        HeadViewerPanes.wearing(TvItems.isTv(head), TvItems.stream(head), LiveFeedClientConfig.wornTvStreams(),
                System.currentTimeMillis());
        if (!TvItems.isTv(head)) return;
        LiveRecOverlay.guiPass(LiveHeadViewer::draw);
    }

    /** With the mouse free (the chat open), a click on the panes switches between one stream and both. */
    @SubscribeEvent
    public static void onClick(ScreenEvent.MouseButtonPressed.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        Screen screen = event.getScreen();
        if (screen instanceof ChatScreen && mc.player != null && TvItems.isTv(mc.player.getItemBySlot(EquipmentSlot.HEAD))
                && HeadViewerPanes.apply(panes(screen.width, screen.height), event.getMouseX(), event.getMouseY(),
                        System.currentTimeMillis())) {
            // Cancelling stops the chat screen from also handling a click that HeadViewerPanes
            // accepted.
            event.setCanceled(true);
        }
    }

    private static List<HeadViewerPanes.Pane> panes(int guiWidth, int guiHeight) {
        return HeadViewerPanes.current(guiWidth, guiHeight,
                LiveFeedClientConfig.headViewerWidth(LiveStreamController.get().streaming()), LiveFeedSource.SECOND.live(), false);
    }

    private static void draw(GuiGraphics g) {
        for (HeadViewerPanes.Pane pane : panes(g.guiWidth(), g.guiHeight())) {
            Box b = pane.box();
            LiveFeedSource source = pane.second() ? LiveFeedSource.SECOND : LiveFeedSource.MAIN;
            // A one-unit white frame goes around the box, then the black interior is filled; any
            // picture is drawn over the black.
            g.fill(b.x() - 1, b.y() - 1, b.x() + b.w() + 1, b.y() + b.h() + 1, 0xFFFFFFFF);
            g.fill(b.x(), b.y(), b.x() + b.w(), b.y() + b.h(), 0xFF000000);
            if (!source.drawPicture(g, b)) {
                // When no picture could be drawn, the ffmpeg hint appears only if ffmpeg is
                // reported missing, and the no-signal text naming the source's slot is drawn in
                // every case.
                if (FfmpegSupport.state() == FfmpegSupport.State.MISSING) FfmpegHint.shown(null);
                g.drawCenteredString(Minecraft.getInstance().font,
                        Component.translatable("gui.dungeontrain.live.head_viewer.no_signal", source.slot()),
                        b.x() + b.w() / 2, b.y() + b.h() / 2 - 4, 0xFFAAAAAA);
            }
        }
    }
}
