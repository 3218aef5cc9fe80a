package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Fabric Loader's ModMetadata: what a mod's fabric.mod.json says.
 */
public final class ModMetadata {
    private final JsonObject json;

    ModMetadata(JsonObject json) {
        this.json = json;
    }

    public String getId() {
        return json.get("id").getAsString();
    }

    public Version getVersion() {
        return new Version(json.get("version").getAsString());
    }

    /**
     * The class names listed under this entrypoint key, none when the key is absent.
     */
    public List<String> getEntrypoints(String key) {
        return strings(json.getAsJsonObject("entrypoints").getAsJsonArray(key));
    }

    public List<String> getMixinConfigs() {
        return strings(json.getAsJsonArray("mixins"));
    }

    private static List<String> strings(JsonArray array) {
        List<String> result = new ArrayList<>();
        if (array != null) {
            array.forEach(element -> result.add(element.getAsString()));
        }
        return result;
    }
}
