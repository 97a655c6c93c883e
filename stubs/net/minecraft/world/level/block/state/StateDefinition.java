// Stand-in for Minecraft (net.minecraft): the properties a block declares.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private StateDefinition() {
    }

    public static final class Builder<O, S> {
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder<O, S> add(Property<?>... added) {
            // Nothing is checked here; Minecraft rejects a property added twice.
            Collections.addAll(properties, added);
            return this;
        }

        public List<Property<?>> properties() {
            return properties;
        }
    }
}
