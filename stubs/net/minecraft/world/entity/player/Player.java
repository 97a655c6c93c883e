// Stand-in for Minecraft (net.minecraft): a player, on either side.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    protected Player(Level level) {
        super(level);
    }
}
