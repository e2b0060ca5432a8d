package games.brennan.dungeontrain.mixin.client;

import java.util.List;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Access to {@link ChatComponent}'s received lines, newest first, and to the wrapping of its shown lines. */
@Mixin(ChatComponent.class)
public interface ChatComponentAccessor {

    /**
     * Mixin accessors return the field itself, so edits change the chat once the shown lines are
     * wrapped again.
     */
    @Accessor("allMessages")
    List<GuiMessage> dungeontrain$getAllMessages();

    /** Wraps the shown lines again from the received ones. */
    @Invoker("refreshTrimmedMessages")
    void dungeontrain$refreshTrimmedMessages();
}
