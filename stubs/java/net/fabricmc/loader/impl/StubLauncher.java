package net.fabricmc.loader.impl;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

/**
 * Stand-in for Fabric Loader's launcher: applies the mixin configs that each fabric.mod.json
 * lists, calls the "main" then the "client" entrypoints, then starts the stand-in server console.
 */
public final class StubLauncher {
    private static StubClassLoader gameLoader;

    private StubLauncher() {
    }

    /**
     * The loader of game, mod and test classes, made on first use once Mixin is ready.
     */
    public static synchronized ClassLoader gameLoader() {
        if (gameLoader == null) {
            MixinBootstrap.init();
            for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
                mod.getMetadata().getMixinConfigs().forEach(Mixins::addConfiguration);
            }
            StubClassLoader loader = new StubClassLoader(StubLauncher.class.getClassLoader());
            loader.setTransformer(((StubMixinService) MixinService.getService()).startTransformer(loader));
            gameLoader = loader;
        }
        return gameLoader;
    }

    /**
     * A new instance of each class listed under this entrypoint key, loaded by the game loader.
     */
    public static List<Object> entrypoints(String key) {
        List<Object> result = new ArrayList<>();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            for (String className : mod.getMetadata().getEntrypoints(key)) {
                try {
                    result.add(Class.forName(className, true, gameLoader()).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + className, e);
                }
            }
        }
        return result;
    }

    public static void launch() {
        for (Object entrypoint : entrypoints("main")) {
            ((ModInitializer) entrypoint).onInitialize();
        }
        for (Object entrypoint : entrypoints("client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
    }

    public static void main(String[] args) throws Exception {
        launch();
        // The console touches game classes, so the game loader must load it.
        Class.forName("net.minecraft.server.MinecraftServer", true, gameLoader())
                .getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
