package games.brennan.dungeontrain.editor;

/** One weighted entry of a loot pool: an item id (air for "nothing") and how many of it. */
public record ContainerContentsEntry(String itemId, int weight, int count) {
    public boolean isAir() {
        return itemId.equals("minecraft:air");
    }
}
