// Stand-in for Fabric Loader (net.fabricmc): the "client" entrypoint.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
