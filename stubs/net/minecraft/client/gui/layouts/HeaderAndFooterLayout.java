// Stand-in for Minecraft (net.minecraft): a screen's header, contents and footer, visited in that order.
package net.minecraft.client.gui.layouts;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class HeaderAndFooterLayout extends Layout {
    private final LinearLayout header = new LinearLayout();
    private final LinearLayout contents = new LinearLayout();
    private final LinearLayout footer = new LinearLayout();

    /**
     * The screen is ignored here; Minecraft's layout takes its size from it when arranging.
     */
    public HeaderAndFooterLayout(Screen screen) {
    }

    public void addTitleHeader(Component title, Font font) {
        header.addChild(new StringWidget(title, font));
    }

    public <T extends LayoutElement> T addToContents(T child) {
        return contents.addChild(child);
    }

    public <T extends LayoutElement> T addToFooter(T child) {
        return footer.addChild(child);
    }

    @Override
    public void removeChildren() {
        header.removeChildren();
        contents.removeChildren();
        footer.removeChildren();
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        header.visitWidgets(visitor);
        contents.visitWidgets(visitor);
        footer.visitWidgets(visitor);
    }
}
