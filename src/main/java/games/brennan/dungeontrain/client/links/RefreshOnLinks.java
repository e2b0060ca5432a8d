package games.brennan.dungeontrain.client.links;

/**
 * Marks a screen that shows official links: it is laid out again once
 * {@link OfficialLinks} has fetched them.
 */
public interface RefreshOnLinks {
}
