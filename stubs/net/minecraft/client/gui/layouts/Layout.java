// Stand-in for Minecraft (net.minecraft): a layout that holds children and visits their widgets in order.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

public abstract class Layout implements LayoutElement {
    private final List<LayoutElement> children = new ArrayList<>();

    public <T extends LayoutElement> T addChild(T child) {
        children.add(child);
        return child;
    }

    public void removeChildren() {
        children.clear();
    }

    /** Positions are not computed: nothing is drawn. */
    public void arrangeElements() {
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        children.forEach(child -> child.visitWidgets(visitor));
    }
}
