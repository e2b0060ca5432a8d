/*
 * Adds two stream-choice buttons beside the chat box whenever a chat screen opens, and keeps their
 * visibility and labels in step with the chosen stream. onInit finds the chat's edit box, builds
 * both buttons hidden, registers them with the screen, and then refreshes them. onRender calls
 * refresh before every chat-screen frame, so a change in connection, role or choice shows up
 * without reopening chat. The two button fields are shared by both handlers and are replaced on
 * each chat-screen init.
 */
package games.brennan.dungeontrain.client.live;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The stream 1 / stream 2 buttons shown beside the chat box. A tap chooses that stream's room;
 * whether the buttons show is decided by {@link LiveChatRoom#showToggle}.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class LiveChatRoomToggle {

    static final String STREAM_KEY = "gui.dungeontrain.live_room.stream";
    static final String TOOLTIP_KEY = "gui.dungeontrain.live_room.tooltip";

    static final int W = 54;
    static final int H = 12;
    static final int GAP = 2;
    /** The strip's distance above the screen bottom. */
    static final int BOTTOM_OFFSET = 33;

    private static @Nullable Button stream1;
    private static @Nullable Button stream2;

    private LiveChatRoomToggle() {}

    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof ChatScreen chat)) return;
        EditBox input = null;
        // The last EditBox in the listener list wins. If there is none, input stays null and a tap
        // leaves focus where it was.
        for (GuiEventListener l : event.getListenersList()) {
            if (l instanceof EditBox box) input = box;
        }
        // For example, a chat screen 240 high puts the strip at y = 207.
        int y = chat.height - BOTTOM_OFFSET;
        stream1 = button(chat, input, 1, GAP, y);
        // The second button starts after the first button plus a gap on each side: x = 2 + 54 + 2
        // = 58.
        stream2 = button(chat, input, 2, GAP + W + GAP, y);
        event.addListener(stream1);
        event.addListener(stream2);
        refresh();
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Pre event) {
        if (!(event.getScreen() instanceof ChatScreen)) return;
        refresh();
    }

    private static Button button(Screen chat, @Nullable EditBox input, int stream, int x, int y) {
        var b = Button.builder(label(stream, false), btn -> {
                    LiveChatRoom.choose(stream);
                    refresh();
                    // Keep typing into the chat box after the tap.
                    if (input != null) chat.setFocused(input);
                })
                .bounds(x, y, W, H)
                .tooltip(Tooltip.create(Component.translatable(TOOLTIP_KEY)))
                .build();
        // The buttons start hidden so that none shows before refresh has checked visibility.
        b.visible = false;
        return b;
    }

    /**
     * Besides setting visibility, this relabels both buttons so the chosen stream is yellow and
     * bold and the other is grey. A button not yet built is skipped.
     */
    private static void refresh() {
        boolean show = visible();
        int chosen = LiveChatRoom.chosen();
        if (stream1 != null) {
            stream1.visible = show;
            stream1.setMessage(label(1, chosen == 1));
        }
        if (stream2 != null) {
            stream2.visible = show;
            stream2.setMessage(label(2, chosen == 2));
        }
    }

    /** Whether the buttons are on screen. */
    static boolean visible() {
        // The result is recomputed from live state on every call, never cached.
        return LiveChatRoom.showToggle(
                LiveChatBridge.connected(),
                LiveStatusPoller.current(),
                LiveChatBridge.role(),
                HeadViewerPanes.choice());
    }

    /**
     * For example, label(2, true) gives the stream key with argument 2, styled yellow and bold.
     */
    static Component label(int stream, boolean chosen) {
        Component c = Component.translatable(STREAM_KEY, stream);
        return chosen
                ? c.copy().withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD)
                : c.copy().withStyle(ChatFormatting.GRAY);
    }
}
