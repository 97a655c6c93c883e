// Stand-in for Minecraft (net.minecraft): text laid out for drawing, here its plain characters.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
