package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.mixin.client.ChatComponentAccessor;

import java.util.List;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringUtil;
import net.minecraft.world.entity.player.ChatVisiblity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * Live Death: chat while the death screen is up and the camera is postponed.
 * Pressing the chat or command key opens a raw {@link EditBox} at the bottom
 * of the screen, fed from the screen's key and char events, with the chat
 * lines drawn above it. While the field is closed, a one-line ticker shows
 * the newest chat line instead. Everything is drawn in a GUI pass of
 * {@link LiveRecOverlay}.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class LiveDeathChat {

    /** Vanilla {@code SharedConstants.MAX_CHAT_LENGTH}. */
    private static final int MAX_LENGTH = 256;

    /** Left edge of the ticker. */
    private static final int TICKER_LEFT = 4;
    /** Distance of the ticker from the bottom of the screen. */
    private static final int TICKER_BOTTOM = 10;
    /** Gap left of the screen centre that the ticker's text must clear. */
    private static final int TICKER_CENTRE_GAP = 70;
    /** Opaque grey. */
    private static final int TICKER_COLOUR = 0xFF808080;
    private static final String ELLIPSIS = "\u2026";

    /** The open input field, or null while chat is closed. */
    @Nullable
    private static EditBox input;
    /** The char event of the key that opened the field still follows; it is
     *  dropped so it does not land inside the field. */
    private static boolean swallowNextChar;
    /** Index into {@code ChatComponent.getRecentChat()} while arrowing. */
    private static int historyPos;

    private LiveDeathChat() {}

    /**
     * True while the death chat is usable: the camera is postponed, the chat
     * bridge is connected, and the death screen is up.
     */
    static boolean active(boolean postMortem, boolean connected, boolean deathScreen) {
        return postMortem && connected && deathScreen;
    }

    /** The open keys may open the field: chat active, not already typing, and no other text field focused. */
    static boolean mayOpen(boolean active, boolean typing, boolean pageFieldFocused) {
        return active && !typing && !pageFieldFocused;
    }

    private static boolean activeOn(@Nullable Screen screen) {
        return active(LiveStreamController.get().postMortem(), LiveChatBridge.connected(),
                screen != null && LivePostMortem.isDeathScreen(screen.getClass().getName()));
    }

    /** Closes the field once the death chat is no longer active. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (input != null && !activeOn(Minecraft.getInstance().screen)) {
            close();
        }
    }

    /**
     * Open on the player's chat/command keys, then edit the field: Enter and
     * numpad Enter send, Escape closes, the arrow keys walk the history, the
     * page keys scroll the chat, and every other key is forwarded to the box.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        Screen screen = event.getScreen();
        if (!activeOn(screen)) return;
        int key = event.getKeyCode();
        int scan = event.getScanCode();
        Minecraft mc = Minecraft.getInstance();

        if (input == null) {
            // A focused text field on the screen keeps its keys.
            if (!mayOpen(true, false, screen.getFocused() instanceof EditBox)) return;
            if (mc.options.keyChat.matches(key, scan)) {
                open(mc, "");
            } else if (mc.options.keyCommand.matches(key, scan)) {
                open(mc, "/");
            } else {
                return;
            }
            event.setCanceled(true);
            return;
        }

        event.setCanceled(true); // the screen gets no keys while the field is open
        switch (key) {
            case GLFW.GLFW_KEY_ESCAPE -> close();
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                send(mc, input.getValue());
                close();
            }
            case GLFW.GLFW_KEY_UP -> moveInHistory(mc, -1);
            case GLFW.GLFW_KEY_DOWN -> moveInHistory(mc, 1);
            case GLFW.GLFW_KEY_PAGE_UP -> mc.gui.getChat().scrollChat(mc.gui.getChat().getLinesPerPage() - 1);
            case GLFW.GLFW_KEY_PAGE_DOWN -> mc.gui.getChat().scrollChat(-mc.gui.getChat().getLinesPerPage() + 1);
            default -> {
                input.keyPressed(key, scan, event.getModifiers());
                LiveTextCensorClient.checkTyped(input);
            }
        }
    }

    /** Printable characters go to the field instead of reaching the game. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onCharTyped(ScreenEvent.CharacterTyped.Pre event) {
        if (input == null || !activeOn(event.getScreen())) return;
        event.setCanceled(true);
        if (swallowNextChar) {
            swallowNextChar = false;
            return;
        }
        input.charTyped(event.getCodePoint(), event.getModifiers());
        LiveTextCensorClient.checkTyped(input);
    }

    /** Hides the vanilla chat layer while the death chat is active; this class draws chat itself. */
    @SubscribeEvent
    public static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        if (VanillaGuiLayers.CHAT.equals(event.getName()) && activeOn(Minecraft.getInstance().screen)) {
            event.setCanceled(true);
        }
    }

    /**
     * Draws the chat lines and the field in its own strip while open, or the
     * ticker while closed, as one GUI pass at the end of the frame.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onFrameEnd(RenderFrameEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !activeOn(mc.screen)) return;
        LiveRecOverlay.guiPass(LiveDeathChat::draw);
    }

    private static void draw(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        EditBox box = input;
        if (box == null) {
            drawLatest(g, mc);
            return;
        }
        mc.gui.getChat().render(g, mc.gui.getGuiTicks(), -1, -1, true);
        int w = g.guiWidth();
        int h = g.guiHeight();
        if (box.getWidth() != w - 4) {
            box.setWidth(w - 4);
        }
        box.setY(h - 12);
        g.fill(2, h - 14, w - 2, h - 2, mc.options.getBackgroundColor(Integer.MIN_VALUE));
        box.render(g, -1, -1, 0.0F);
    }

    /**
     * The chat-closed display: the newest received chat line, stripped of the
     * live chat prefix, drawn flat on one line left of the screen centre and
     * cut with an ellipsis when it does not fit.
     */
    private static void drawLatest(GuiGraphics g, Minecraft mc) {
        if (mc.options.chatVisibility().get() == ChatVisiblity.HIDDEN) return;
        List<GuiMessage> all = ((ChatComponentAccessor) mc.gui.getChat()).dungeontrain$getAllMessages();
        if (all.isEmpty()) return;
        String text = tickerText(all.get(0).content().getString(),
                Component.translatable("chat.dungeontrain.live_chat.prefix").getString());
        // Room from the left edge up to the gap left of centre.
        int maxWidth = g.guiWidth() / 2 - TICKER_CENTRE_GAP - TICKER_LEFT;
        if (text.isEmpty() || maxWidth < mc.font.width(ELLIPSIS) * 4) return;
        if (mc.font.width(text) > maxWidth) {
            text = mc.font.plainSubstrByWidth(text, maxWidth - mc.font.width(ELLIPSIS)).stripTrailing() + ELLIPSIS;
        }
        g.drawString(mc.font, text, TICKER_LEFT, g.guiHeight() - TICKER_BOTTOM, TICKER_COLOUR, false);
    }

    /**
     * The ticker text of a chat line: whitespace stripped, then the localized
     * chat prefix, then any leading private-use glyphs and spaces.
     */
    static String tickerText(String line, String prefix) {
        String s = line.strip();
        if (!prefix.isEmpty() && s.startsWith(prefix)) {
            s = s.substring(prefix.length()).strip();
        }
        int i = 0;
        while (i < s.length() && (Character.getType(s.charAt(i)) == Character.PRIVATE_USE
                || s.charAt(i) == ' ')) {
            i++;
        }
        return s.substring(i);
    }

    private static void open(Minecraft mc, String initial) {
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        EditBox box = new EditBox(mc.fontFilterFishy, 4, h - 12, w - 4, 12,
                Component.translatable("chat.editBox"));
        box.setMaxLength(MAX_LENGTH);
        box.setBordered(false);
        box.setValue(initial);
        box.setCanLoseFocus(false);
        box.setFocused(true);
        input = box;
        swallowNextChar = true;
        historyPos = mc.gui.getChat().getRecentChat().size();
    }

    private static void close() {
        input = null;
        swallowNextChar = false;
        Minecraft.getInstance().gui.getChat().resetChatScroll();
    }

    /**
     * Send like the stock chat screen: whitespace normalized, remembered in
     * chat history, slash lines as commands.
     */
    private static void send(Minecraft mc, String raw) {
        String message = StringUtil.trimChatMessage(StringUtils.normalizeSpace(raw.trim()));
        if (message.isEmpty() || mc.player == null) return;
        mc.gui.getChat().addRecentChat(message);
        if (message.startsWith("/")) {
            mc.player.connection.sendCommand(message.substring(1));
        } else {
            mc.player.connection.sendChat(message);
        }
    }

    /** Walks the sent-message history; one step past the newest entry clears the field. */
    private static void moveInHistory(Minecraft mc, int dir) {
        EditBox box = input;
        if (box == null) return;
        var recent = mc.gui.getChat().getRecentChat();
        int pos = Math.max(0, Math.min(historyPos + dir, recent.size()));
        if (pos == historyPos) return;
        historyPos = pos;
        box.setValue(pos == recent.size() ? "" : recent.get(pos));
    }
}
