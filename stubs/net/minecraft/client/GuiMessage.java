// Stand-in for Minecraft's GuiMessage: one line in the chat, with the GUI tick it was added at and the signature it carries.
package net.minecraft.client;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import org.jetbrains.annotations.Nullable;

public record GuiMessage(int addedTime, Component content, @Nullable MessageSignature signature, @Nullable GuiMessageTag tag) {
    /**
     * The game's record has no such two-argument constructor.
     */
    public GuiMessage(int addedTime, Component content) {
        this(addedTime, content, null, null);
    }
}
