// Stand-in for NeoForge's ClientCommandHandler: the client commands, tried before a typed command goes to the server.
package net.neoforged.neoforge.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientCommandHandler {
    private static CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    private ClientCommandHandler() {}

    /** The client joins a world: the mod registers its client commands afresh. */
    public static void init() {
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
    }

    /** Runs {@code command} (without its slash) when a client command takes it; false sends it on to the server. */
    public static boolean runCommand(String command) {
        String root = command.split(" ", 2)[0];
        if (dispatcher.getRoot().getChild(root) == null) return false;
        Minecraft mc = Minecraft.getInstance();
        // This source has no entity, level or position, unlike the ClientCommandSourceStack
        // NeoForge gives client commands.
        CommandSourceStack source = new CommandSourceStack(null, null, 0, line -> mc.gui.getChat().addMessage(line));
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
        return true;
    }
}
