// Stand-in for Minecraft's ClientInformation: the options a player's client reports to the server, such as its language.
package net.minecraft.server.level;

public record ClientInformation(String language) {
    /** What a client reports before it has sent its options: English. */
    public static ClientInformation createDefault() { return new ClientInformation("en_us"); }
}
