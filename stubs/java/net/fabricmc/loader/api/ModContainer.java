package net.fabricmc.loader.api;

/**
 * Stand-in for Fabric Loader's ModContainer: one mod found on the class path.
 */
public final class ModContainer {
    private final ModMetadata metadata;

    ModContainer(ModMetadata metadata) {
        this.metadata = metadata;
    }

    public ModMetadata getMetadata() {
        return metadata;
    }
}
