/*
 * Client entrypoint that only writes a debug log line.
 */
package com.velnodor;

import net.fabricmc.api.ClientModInitializer;

public class VelnoDorClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        VelnoDor.LOGGER.debug("VelnoDor client-side initialized.");
    }
}
