// Stand-in for Minecraft's /difficulty command: shows the difficulty, or an operator sets it.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;

/**
 * Replies are plain English literals rather than Minecraft's translatable messages.
 */
public final class DifficultyCommand {
    private DifficultyCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("difficulty");
        for (Difficulty difficulty : Difficulty.values()) {
            root.then(Commands.literal(difficulty.getKey()).executes(ctx -> {
                CommandSourceStack source = ctx.getSource();
                if (source.getServer().overworld().getDifficulty() == difficulty) {
                    // Where Minecraft throws a command error, this sends a failure message and
                    // returns 0.
                    source.sendFailure(Component.literal("The difficulty did not change; it is already set to " + difficulty.getKey()));
                    return 0;
                }
                source.getServer().setDifficulty(difficulty, true);
                source.sendSuccess(() -> Component.literal("The difficulty has been set to " + difficulty.getKey()), true);
                return 0;
            }));
        }
        dispatcher.register(root.requires(s -> s.hasPermission(2)).executes(ctx -> {
            Difficulty difficulty = ctx.getSource().getServer().overworld().getDifficulty();
            ctx.getSource().sendSuccess(() -> Component.literal("The difficulty is " + difficulty.getKey()), false);
            return difficulty.ordinal();
        }));
    }
}
