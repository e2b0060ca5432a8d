// Stand-in for Minecraft's /gamemode command: an operator sets their own game mode.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * Takes no target argument, unlike Minecraft: each mode literal changes only the caller's own game
 * mode.
 */
public final class GameModeCommand {
    private GameModeCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("gamemode").requires(s -> s.hasPermission(2));
        for (GameType type : GameType.values()) {
            root.then(Commands.literal(type.getName()).executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                if (!player.setGameMode(type)) return 0;
                ctx.getSource().sendSuccess(() -> Component.literal("Set own game mode to " + type.getLongDisplayName().getString()), true);
                return 1;
            }));
        }
        dispatcher.register(root);
    }
}
