// Stand-in for Minecraft (net.minecraft): a line of text in a screen.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class StringWidget extends AbstractWidget {
    public StringWidget(Component message, Font font) {
        super(message);
    }

    public StringWidget setMaxWidth(int maxWidth) {
        return this;
    }
}
