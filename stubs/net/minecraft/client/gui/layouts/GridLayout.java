// Stand-in for Minecraft (net.minecraft): children in a grid, filled row by row.
package net.minecraft.client.gui.layouts;

public class GridLayout extends Layout {
    public GridLayout columnSpacing(int spacing) {
        return this;
    }

    public GridLayout rowSpacing(int spacing) {
        return this;
    }

    public RowHelper createRowHelper(int columns) {
        return new RowHelper();
    }

    public final class RowHelper {
        public <T extends LayoutElement> T addChild(T child) {
            return GridLayout.this.addChild(child);
        }
    }
}
