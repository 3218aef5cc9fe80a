/*
 * Launches the mod through the test launcher and reads what it logs to standard error. A start
 * with no settings file writes the defaults and logs them, and the client entrypoints log their
 * start at debug level.
 */
package com.velnodor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.velnodor.config.VelnoDorConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.StubLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LaunchTest {
    @AfterEach
    void resetConfig() {
        TestServer.useConfig(new VelnoDorConfig());
    }

    @Test
    void launchInitializesTheModWithTheDefaultConfigWritten() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("velnodor.json");
        // With no file and no loaded settings, the launch must read the disk and then write the
        // defaults there.
        Files.deleteIfExists(file);
        TestServer.useConfig(null);

        String log = logOf(StubLauncher::launch);

        assertTrue(log.contains("VelnoDor v1.0.0 initialized — static circuit compilation engine online"), log);
        assertTrue(log.contains("Side: CLIENT, Config loaded: enabled=true, mode=NORMAL, range=8, maxPerTick=5"), log);
        // Both sides are parsed, so key order and spacing don't matter; the expected text uses
        // unquoted keys, which Gson's lenient parser accepts.
        assertEquals(JsonParser.parseString("{enabled: true, detectionRange: 8, compilationMode: NORMAL,"
                + " maxCircuitsPerTick: 5, debugMode: false, logCompiledCircuits: false, skipRedstoneWire: false}"),
                JsonParser.parseString(Files.readString(file)));
    }

    @Test
    void clientStartLogsAtDebugLevel() {
        String log = logOf(() -> StubLauncher.entrypoints("client")
                .forEach(entrypoint -> ((ClientModInitializer) entrypoint).onInitializeClient()));

        assertTrue(log.contains("DEBUG velnodor - VelnoDor client-side initialized."), log);
    }

    private static String logOf(Runnable run) {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // UTF-8 on both ends keeps the dash in the start message comparable, and autoflush puts
        // each line in the buffer as it is written.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            run.run();
        } finally {
            System.setErr(err);
        }
        return log.toString(StandardCharsets.UTF_8);
    }
}
