// Stand-in for Minecraft (net.minecraft): a piece of chat or GUI text.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    String getString();

    MutableComponent copy();

    default FormattedCharSequence getVisualOrderText() {
        // Keeps only plain characters; Minecraft's sequence also carries styles.
        return new FormattedCharSequence(getString());
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(() -> text);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(() -> Language.getOrDefault(key));
    }
}
