// Stand-in for Minecraft (net.minecraft): common layout shapes.
package net.minecraft.client.gui.layouts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.network.chat.Component;

public final class CommonLayouts {
    private CommonLayouts() {
    }

    /** A label above the element. */
    public static Layout labeledElement(Font font, LayoutElement element, Component label) {
        LinearLayout layout = LinearLayout.vertical();
        layout.addChild(new StringWidget(label, font));
        layout.addChild(element);
        return layout;
    }
}
