// Stand-in for Minecraft (net.minecraft): a text box, its value cut to its maximum length.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint;

    /**
     * Font and size are ignored here; Minecraft's box keeps them for drawing.
     */
    public EditBox(Font font, int width, int height, Component message) {
        super(message);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        this.value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public Component getHint() {
        return hint;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }
}
