package games.brennan.dungeontrain.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import games.brennan.dungeontrain.event.LiveModeration;
import games.brennan.dungeontrain.net.relay.LiveModerationClient;
import games.brennan.dungeontrain.net.relay.RelayOutbox;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * {@code /liveappeal [N] [reason]} — disputing a {@code /live} penalty. {@code N} (a line number from the
 * player's moderation record) names the entry being contested, and the free-text reason is sent with it.
 * With no argument at all it lists the player's record so a line can be cited.
 *
 * <p>The line number is optional: the contested entry id is sent only when there is one, and the
 * free-text note carries the rest.</p>
 */
public final class LiveAppealCommand {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String KEY = "command.dungeontrain.live_appeal.";

    private LiveAppealCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("liveappeal")
                // Open to everyone.
                .requires(s -> true)
                .executes(ctx -> run(ctx.getSource(), ""))
                .then(Commands.argument("line", StringArgumentType.greedyString())
                    .executes(ctx -> run(ctx.getSource(), StringArgumentType.getString(ctx, "line"))))
        );
    }

    /**
     * Which record line the argument names, or {@code null} when it is free text. The first token decides:
     * a number of up to three digits is a line from the record, anything else is the start of a note. A
     * note can therefore not begin with a number.
     */
    static Integer lineNumber(String arg) {
        if (arg == null) {
            return null;
        }
        final var first = arg.strip().split("\\s+", 2)[0];
        if (first.isEmpty() || first.chars().anyMatch(c -> !Character.isDigit(c)) || first.length() > 3) {
            return null;
        }
        return Integer.parseInt(first);
    }

    static String reason(String arg) {
        if (arg == null) {
            return "";
        }
        final var stripped = arg.strip();
        if (lineNumber(stripped) == null) {
            return stripped;
        }
        final var parts = stripped.split("\\s+", 2);
        return parts.length > 1 ? parts[1].strip() : "";
    }

    private static int run(CommandSourceStack source, String arg) {
        final ServerPlayer player;
        try {
            player = source.getPlayerOrException();
        } catch (Exception ignored) {
            // Console has no record and nothing to appeal; say so rather than failing quietly.
            source.sendFailure(Component.translatable(KEY + "player_only"));
            return 0;
        }
        // Not penalised as far as this server knows: refresh the player's state before answering.
        if (!LiveModeration.isPenalised(player.getUUID())) {
            LiveModeration.refresh(
                player,
                p -> {
                    if (LiveModeration.isPenalised(p.getUUID())) {
                        appeal(
                            p,
                            arg,
                            line -> p.sendSystemMessage(line.copy().withStyle(ChatFormatting.RED)),
                            p::sendSystemMessage
                        );
                    } else {
                        p.sendSystemMessage(Component.translatable(KEY + "not_penalised").withStyle(ChatFormatting.RED));
                    }
                },
                p -> p.sendSystemMessage(Component.translatable(KEY + "failed").withStyle(ChatFormatting.RED))
            );
            return 1;
        }
        return appeal(player, arg, source::sendFailure, line -> source.sendSuccess(() -> line, false));
    }

    private static int appeal(ServerPlayer player, String arg, Consumer<Component> fail, Consumer<Component> ok) {
        final var evidence = LiveModeration.evidenceFor(player.getUUID());
        final var number = lineNumber(arg);
        final var note = reason(arg);
        if (number == null && note.isEmpty()) {
            // A bare /liveappeal shows the player their own record, with numbers they can cite.
            if (evidence.isEmpty()) {
                fail.accept(Component.translatable(KEY + "usage"));
                return 0;
            }
            ok.accept(Component.translatable(KEY + "pick")
                .withStyle(ChatFormatting.GRAY)
                .append(LiveModeration.evidenceLines(evidence)));
            return 1;
        }
        // A note without a number is filed without naming an entry; a number must name a line on the list.
        Long target = null;
        if (number != null) {
            if (number < 1 || number > evidence.size()) {
                fail.accept(Component.translatable(KEY + "no_such_line", evidence.size()));
                return 0;
            }
            target = evidence.get(number - 1).id();
        }
        try {
            RelayOutbox.get()
                .enqueue(
                    "/live/moderation/appeal",
                    LiveModerationClient.appealBody(
                        player.getUUID(),
                        player.getGameProfile().getName(),
                        target,
                        note
                    )
                );
        } catch (Throwable t) {
            LOGGER.warn("[DungeonTrain] /liveappeal could not be queued: {}", t.toString());
            fail.accept(Component.translatable(KEY + "failed"));
            return 0;
        }
        LOGGER.info(
            "[DungeonTrain] /liveappeal by {} (line {}{})",
            player.getGameProfile().getName(),
            number == null ? "-" : number,
            note.isEmpty() ? "" : ", with a reason"
        );
        ok.accept(Component.translatable(KEY + "sent").withStyle(ChatFormatting.GRAY));
        return 1;
    }
}
