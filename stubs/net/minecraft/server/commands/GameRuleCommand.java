// Stand-in for Minecraft's /gamerule command: an operator sets one of the game rules the mod reads.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

/**
 * Offers only mobGriefing, set with literal true or false; Minecraft covers every rule and can
 * also query one.
 */
public final class GameRuleCommand {
    private GameRuleCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("gamerule");
        GameRules.Key<GameRules.BooleanValue> rule = GameRules.RULE_MOBGRIEFING;
        LiteralArgumentBuilder<CommandSourceStack> node = Commands.literal(rule.id());
        for (boolean value : new boolean[] {true, false}) {
            node.then(Commands.literal(String.valueOf(value)).executes(ctx -> {
                CommandSourceStack source = ctx.getSource();
                source.getServer().overworld().getGameRules().getRule(rule).set(value, source.getServer());
                source.sendSuccess(() -> Component.literal("Gamerule " + rule.id() + " is now set to: " + value), true);
                return 1;
            }));
        }
        dispatcher.register(root.requires(s -> s.hasPermission(2)).then(node));
    }
}
