// Stand-in for Minecraft (net.minecraft): an item type.
package net.minecraft.world.item;

public class Item {
    public Item(Properties properties) {
    }

    public static class Properties {
    }
}
