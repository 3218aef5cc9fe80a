package com.velnodor.config;

import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * Mod Menu's entrypoint: opens the settings screen that ConfigScreenFactory builds.
 */
public class ModMenuIntegration implements ModMenuApi {

    @Override
    public com.terraformersmc.modmenu.api.ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ConfigScreenFactory::create;
    }
}
