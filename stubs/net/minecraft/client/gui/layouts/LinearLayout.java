// Stand-in for Minecraft (net.minecraft): children in a row or a column.
package net.minecraft.client.gui.layouts;

public class LinearLayout extends Layout {
    public static LinearLayout vertical() {
        return new LinearLayout();
    }

    public static LinearLayout horizontal() {
        return new LinearLayout();
    }

    public LinearLayout spacing(int spacing) {
        return this;
    }
}
