// Stand-in for Minecraft (net.minecraft): a button that turns through its values; its message is "Label: Value".
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(Component name, List<T> values, Function<T, Component> valueStringifier, T value, OnValueChange<T> onValueChange) {
        super(name);
        this.name = name;
        this.values = values;
        this.valueStringifier = valueStringifier;
        this.onValueChange = onValueChange;
        this.value = value;
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier, T initialValue) {
        return new Builder<>(valueStringifier, initialValue);
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        // Literal ON and OFF here; Minecraft uses the translated option texts.
        return new Builder<Boolean>(on -> Component.literal(on ? "ON" : "OFF"), initialValue).withValues(true, false);
    }

    public T getValue() {
        return value;
    }

    @Override
    public Component getMessage() {
        return name.copy().append(Component.literal(": ")).append(valueStringifier.apply(value));
    }

    /** The next value, wrapping after the last. */
    @Override
    public void onPress() {
        // Always steps forward; Minecraft's CycleButton steps back instead while Shift is held.
        value = values.get((values.indexOf(value) + 1) % values.size());
        onValueChange.onValueChange(this, value);
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private final T initialValue;
        private List<T> values = List.of();

        private Builder(Function<T, Component> valueStringifier, T initialValue) {
            this.valueStringifier = valueStringifier;
            this.initialValue = initialValue;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        /**
         * Minecraft's create throws when no values were given; this one does not.
         */
        public CycleButton<T> create(Component name, OnValueChange<T> onValueChange) {
            return new CycleButton<>(name, values, valueStringifier, initialValue, onValueChange);
        }
    }
}
