// Stand-in for Minecraft (net.minecraft): text colours.
package net.minecraft;

public enum ChatFormatting {
    GREEN, GOLD, RED, GRAY
}
