/*
 * Checks the settings file and the in-game settings screen: saving writes the file and the running
 * mod follows it, cancelling writes nothing, a partial file keeps the defaults for missing keys,
 * and an empty or malformed file gives the defaults.
 */
package com.velnodor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velnodor.TestServer;
import com.velnodor.VelnoDor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigTest {
    private final Path file = FabricLoader.getInstance().getConfigDir().resolve("velnodor.json");

    /**
     * This runs before and after each test, so no test sees another test's file or settings.
     */
    @BeforeEach
    @AfterEach
    void startFromDefaults() throws Exception {
        Files.deleteIfExists(file);
        TestServer.useConfig(new VelnoDorConfig());
    }

    /** Reads the file as the mod does at its first read. */
    private static VelnoDorConfig load() {
        TestServer.useConfig(null);
        return VelnoDorConfig.get();
    }

    @Test
    void savingTheModMenuScreenWritesTheFileAndTheRunningModFollowsIt() throws Exception {
        TestServer test = new TestServer();
        // The config commands set screen entries; nothing reaches the file or the running mod
        // until save.
        test.server.execute("config enabled false");
        test.server.execute("config detectionRange 12");
        assertEquals("Saved the settings", test.server.execute("config save"));

        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertFalse(json.get("enabled").getAsBoolean());
        assertEquals(12, json.get("detectionRange").getAsInt());
        // With enabled now false in the running settings, the built line stays uncompiled after a
        // tick.
        test.buildLine(0, 0);
        test.tick(1);
        assertFalse(VelnoDor.CIRCUIT_MANAGER.isOptimized(test.pos(0, 0)));
    }

    @Test
    void cancellingTheScreenChangesNothing() {
        TestServer test = new TestServer();
        test.server.execute("config detectionRange 3");
        test.server.execute("config cancel");

        assertFalse(Files.exists(file));
        // Without a save the range stays at its default of 8.
        assertEquals(8, VelnoDorConfig.get().detectionRange);
    }

    @Test
    void aFileWithSomeKeysKeepsTheDefaultsForTheRest() throws Exception {
        Files.writeString(file, "{\"detectionRange\": 12, \"compilationMode\": \"PASSIVE\"}");

        VelnoDorConfig config = load();

        assertEquals(12, config.detectionRange);
        assertEquals(VelnoDorConfig.CompilationMode.PASSIVE, config.compilationMode);
        assertTrue(config.enabled);
        assertEquals(5, config.maxCircuitsPerTick);
    }

    @Test
    void anEmptyOrMalformedFileGivesTheDefaults() throws Exception {
        // An empty file and one cut off mid-value both fail to parse, and the text is passed as
        // the message to show which one failed.
        for (String text : List.of("", "{\"detectionRange\": ")) {
            Files.writeString(file, text);

            VelnoDorConfig config = load();

            assertEquals(8, config.detectionRange, text);
            assertEquals(VelnoDorConfig.CompilationMode.NORMAL, config.compilationMode, text);
        }
    }
}
