package com.zenderex.block;

import com.zenderex.block.entity.DisplayBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.references.BlockItemId;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** All blocks owned by this mod, each with its block item. */
public final class ModBlocks {
    /** Registered as mydisplay:display, with its block item, when initialize() first loads this class. */
    public static final Block DISPLAY = register(ModBlockItemIds.DISPLAY, new DisplayBlock(Block.Properties.of()));

    private static Block register(BlockItemId id, Block block) {
        Registry.register(BuiltInRegistries.BLOCK, id.block(), block);
        Registry.register(BuiltInRegistries.ITEM, id.item(), new BlockItem(block, new Item.Properties()));
        return block;
    }

    /** Force le chargement de la classe ; chaque déclaration static enregistre son entrée. */
    public static void initialize() {
    }

    private ModBlocks() {
    }
}
