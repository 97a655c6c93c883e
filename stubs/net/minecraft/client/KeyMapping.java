// Stand-in for Minecraft (net.minecraft): a key binding and whether it is held.
package net.minecraft.client;

public class KeyMapping {
    private boolean down;

    public KeyMapping(String name) {
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }
}
