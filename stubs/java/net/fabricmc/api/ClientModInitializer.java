package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's ClientModInitializer: the "client" entrypoint, called after "main".
 */
public interface ClientModInitializer {
    void onInitializeClient();
}
