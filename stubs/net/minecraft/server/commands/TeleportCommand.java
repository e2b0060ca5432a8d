// Stand-in for Minecraft's /teleport (/tp) command: an operator moves themself to block coordinates.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Takes only three whole-number coordinates for the caller, unlike Minecraft: no relative or
 * fractional positions and no target entity.
 */
public final class TeleportCommand {
    private TeleportCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        for (String name : new String[] {"teleport", "tp"}) {
            dispatcher.register(Commands.literal(name).requires(s -> s.hasPermission(2))
                .then(Commands.argument("x", IntegerArgumentType.integer())
                    .then(Commands.argument("y", IntegerArgumentType.integer())
                        .then(Commands.argument("z", IntegerArgumentType.integer()).executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            int x = IntegerArgumentType.getInteger(ctx, "x"), y = IntegerArgumentType.getInteger(ctx, "y"),
                                z = IntegerArgumentType.getInteger(ctx, "z");
                            player.setPos(x + 0.5, y, z + 0.5);
                            ctx.getSource().sendSuccess(() -> Component.literal("Teleported " + player.getScoreboardName()
                                + " to " + x + ", " + y + ", " + z), true);
                            return 1;
                        })))));
        }
    }
}
