package games.brennan.dungeontrain.discord.chat;

import java.util.List;

/** One reaction on a chat message: the emoji's name and id, how many reacted, and the reactors' names known. */
public record ChatReaction(String name, String id, int count, List<String> users) {}
