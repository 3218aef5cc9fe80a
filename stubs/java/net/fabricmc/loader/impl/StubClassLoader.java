/*
 * Defines every class outside the listed package prefixes itself, from bytes rewritten by Mixin's
 * transformer, so setTransformer must come before the first such load; an unreadable class throws
 * ClassNotFoundException.
 */
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for Fabric Loader's game class loader: defines the game, mod and test classes itself,
 * each passed through Mixin, and leaves the JDK, the libraries, JUnit and the loader to its parent.
 */
final class StubClassLoader extends ClassLoader {
    private static final List<String> PARENT_PACKAGES = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.", "com.google.", "org.slf4j.", "org.junit.", "org.opentest4j.",
            "org.apiguardian.", "net.fabricmc.");

    static {
        registerAsParallelCapable();
    }

    private IMixinTransformer transformer;

    StubClassLoader(ClassLoader parent) {
        super("velnodor-game", parent);
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (PARENT_PACKAGES.stream().anyMatch(name::startsWith)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes;
                try {
                    bytes = transformer.transformClassBytes(name, name, StubMixinService.readClass(name));
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }
}
