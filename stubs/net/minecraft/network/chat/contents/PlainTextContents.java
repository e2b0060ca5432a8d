// Stand-in for Minecraft's PlainTextContents: the contents of a literal text component.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record PlainTextContents(String text) implements ComponentContents {
}
