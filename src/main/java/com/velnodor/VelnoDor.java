/*
 * Fabric entrypoint that owns the shared static logger, CircuitManager and CircuitScanner, which
 * CircuitManager reaches through this class. onInitialize only reads the config and logs version
 * and settings, with any exception caught and logged.
 */
package com.velnodor;

import com.velnodor.config.VelnoDorConfig;
import com.velnodor.detection.CircuitScanner;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VelnoDor implements ModInitializer {
    public static final String MOD_ID = "velnodor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * One static manager serves every world, which is why CircuitManager tracks each circuit's
     * world itself.
     */
    public static final CircuitManager CIRCUIT_MANAGER = new CircuitManager();
    public static final CircuitScanner SCANNER = new CircuitScanner();

    @Override
    public void onInitialize() {
        try {
            doInitialize();
        } catch (Exception e) {
            LOGGER.error("VelnoDor initialization failed! Mod will not function.", e);
        }
    }

    private void doInitialize() {
        var config = VelnoDorConfig.get();

        String version = FabricLoader.getInstance()
                .getModContainer(MOD_ID)
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");

        LOGGER.info("VelnoDor v{} initialized — static circuit compilation engine online", version);

        LOGGER.info("Side: {}, Config loaded: enabled={}, mode={}, range={}, maxPerTick={}",
                FabricLoader.getInstance().getEnvironmentType(),
                config.enabled, config.compilationMode,
                config.detectionRange, config.maxCircuitsPerTick);

        if (config.debugMode) {
            LOGGER.info("[VelnoDor] Debug mode ON");
        }
    }
}
