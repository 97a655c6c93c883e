// Stand-in for Minecraft (net.minecraft): the GUI font.
package net.minecraft.client.gui;

public class Font {
    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
