// Stand-in for Fabric API (net.fabricmc): events of the level's render phase.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    public static final Event<AfterSolidFeatures> AFTER_SOLID_FEATURES = new Event<>();

    private LevelRenderEvents() {
    }

    @FunctionalInterface
    public interface AfterSolidFeatures {
        void afterSolidFeatures(LevelRenderContext context);
    }
}
