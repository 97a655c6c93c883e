/*
 * Holds the block-item reference for the display block, named in the mod's namespace.
 */
package com.zenderex.block;

import com.zenderex.MyDisplay;

import net.minecraft.references.BlockItemId;
import net.minecraft.resources.Identifier;

/**
 * Block-item references for this mod's blocks.
 */
public final class ModBlockItemIds {
    public static final BlockItemId DISPLAY = create("display");

    private static BlockItemId create(String path) {
        final Identifier id = Identifier.fromNamespaceAndPath(MyDisplay.MOD_ID, path);
        // The same identifier is passed for both arguments.
        return BlockItemId.create(id, id);
    }

    private ModBlockItemIds() {
    }
}
