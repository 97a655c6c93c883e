// Stand-in for Minecraft (net.minecraft): a widget that can be pressed.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton(Component message) {
        super(message);
    }

    public abstract void onPress();
}
