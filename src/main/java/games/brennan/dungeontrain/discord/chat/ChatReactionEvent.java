package games.brennan.dungeontrain.discord.chat;

/** A reaction just added to ({@code add}) or taken from a chat message, and who did it. */
public record ChatReactionEvent(boolean add, String name, String id, String userName) {

    public boolean isAdd() {
        return add;
    }
}
