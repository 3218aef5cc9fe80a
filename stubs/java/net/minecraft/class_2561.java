package net.minecraft;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's Text (intermediary class_2561): a translation key whose text comes from
 * assets/NAMESPACE/lang/en_us.json, NAMESPACE being the key's first part, or is the key itself.
 */
public class class_2561 {
    private static final Map<String, Map<?, ?>> LANGUAGES = new HashMap<>();

    public final String key;

    private class_2561(String key) {
        this.key = key;
    }

    /** translatable */
    public static class_2561 method_43471(String key) {
        return new class_2561(key);
    }

    /**
     * Gives the en_us text or the key, where Minecraft's Text prints a debug form that shows the
     * key rather than the translation.
     */
    @Override
    public String toString() {
        Object text = language(key.split("\\.")[0]).get(key);
        return text != null ? text.toString() : key;
    }

    private static synchronized Map<?, ?> language(String namespace) {
        return LANGUAGES.computeIfAbsent(namespace, ns -> {
            InputStream in = class_2561.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json");
            if (in == null) {
                return Map.of();
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, Map.class);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
