/*
 * Registers the mod's block entity types in the game's block entity registry. Each static field
 * registers its type while the class is initialized, so calling the empty initialize method is
 * what triggers the registration. The single type, DISPLAY, ties DisplayBlockEntity's constructor
 * to the display block under the id mydisplay:display.
 */
package com.zenderex.block;

import com.zenderex.MyDisplay;
import com.zenderex.block.entity.DisplayBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** All block entity types owned by this mod. */
public final class ModBlockEntities {
    public static final BlockEntityType<DisplayBlockEntity> DISPLAY = register(
        "display", DisplayBlockEntity::new, ModBlocks.DISPLAY
    );

    private static <T extends BlockEntity> BlockEntityType<T> register(
        String name,
        FabricBlockEntityTypeBuilder.Factory<T> factory,
        Block... blocks
    ) {
        final Identifier id = Identifier.fromNamespaceAndPath(MyDisplay.MOD_ID, name);
        // The builder pairs the factory with the blocks that may host this entity type.
        final BlockEntityType<T> type = FabricBlockEntityTypeBuilder.<T>create(factory, blocks).build();
        // Registry.register returns the registered type, so the field holds the same instance the
        // game looks up.
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id, type);
    }

    /** Force le chargement de la classe ; chaque déclaration static enregistre son entrée. */
    public static void initialize() {
    }

    private ModBlockEntities() {
    }
}
