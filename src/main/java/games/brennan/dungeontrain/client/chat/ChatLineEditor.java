package games.brennan.dungeontrain.client.chat;

import games.brennan.dungeontrain.mixin.client.ChatComponentAccessor;

import java.util.List;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Edits a printed chat line in place, found by its content object. */
public final class ChatLineEditor {

    private ChatLineEditor() {}

    /**
     * Swaps the chat line whose content is {@code current} (the same object) for {@code next}.
     *
     * @return the line's age in GUI ticks, or -1 when it is no longer in the chat
     */
    public static int replace(Component current, Component next) {
        Minecraft mc = Minecraft.getInstance();
        ChatComponentAccessor chat = (ChatComponentAccessor) mc.gui.getChat();
        List<GuiMessage> all = chat.dungeontrain$getAllMessages();
        // Only the first line holding this object is replaced.
        for (int i = 0; i < all.size(); i++) {
            GuiMessage m = all.get(i);
            // Identity, not equals: a different line with the same text is left alone.
            if (m.content() == current) {
                // A signed line keeps its signature, so it can still be found by it.
                all.set(i, new GuiMessage(m.addedTime(), next, m.signature(), m.tag()));
                // The chat shows lines wrapped from the received ones: wrap them again.
                chat.dungeontrain$refreshTrimmedMessages();
                // Added at GUI tick 100 and replaced at tick 130, the age is 30.
                return mc.gui.getGuiTicks() - m.addedTime();
            }
        }
        return -1;
    }
}
