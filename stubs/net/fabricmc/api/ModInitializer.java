// Stand-in for Fabric Loader (net.fabricmc): the "main" entrypoint.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
