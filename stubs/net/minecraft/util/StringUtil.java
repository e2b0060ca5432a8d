// Stand-in for Minecraft's StringUtil: a chat line cut to the length chat allows.
package net.minecraft.util;

public final class StringUtil {
    private StringUtil() {}

    public static String trimChatMessage(String message) {
        return message.length() > 256 ? message.substring(0, 256) : message;
    }
}
