package com.zenderex;

import com.zenderex.block.ModBlockEntities;
import com.zenderex.block.ModBlocks;
import com.zenderex.network.MyDisplayNetworking;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod principal — commun aux environnements logiques et physiques.
 */
public class MyDisplay implements ModInitializer {
    /**
     * Also used as the log name and as the namespace in id() and both registries.
     */
    public static final String MOD_ID = "mydisplay";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Ponts vers le client : la source commune ne peut pas importer les classes de rendu.
     * Le client physique enregistre des implémentations réelles ; sur
     * serveur dédié, les valeurs NOOP restent en place.
     */
    public interface ClientHooks {
        default void openDisplayScreen(BlockPos pos) {}
        default void onDisplayLoaded(BlockPos pos) {}
        default void onDisplayRemoved(BlockPos pos) {}

        ClientHooks NOOP = new ClientHooks() {};
    }

    /**
     * Mutable and static so the physical client can replace it at startup. Common code calls it
     * unconditionally because on a dedicated server it stays NOOP and does nothing.
     */
    public static ClientHooks CLIENT_HOOKS = ClientHooks.NOOP;

    @Override
    public void onInitialize() {
        // ModBlockEntities.DISPLAY reads ModBlocks.DISPLAY while its own class is being
        // initialized.
        ModBlocks.initialize();
        ModBlockEntities.initialize();
        MyDisplayNetworking.initialize();

        LOGGER.info("MyDisplay prêt — place un écran, colle une URL Twitch ; Streamlink + jeton Turbo = lecture identifiée.");
    }

    /**
     * Builds an identifier in this mod's namespace, e.g. id("display") gives mydisplay:display.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
