// Stand-in for Minecraft (net.minecraft): who a shape is asked for; nothing here depends on it.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {};
    }
}
