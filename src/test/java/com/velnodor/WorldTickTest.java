/*
 * Checks the manager's per-tick work: the first tick compiles a built line, scanning is kept per
 * world, and stopping the server drops circuits and any outputs still pending.
 */
package com.velnodor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WorldTickTest {
    @Test
    void theFirstTickScansAndCompilesABuiltCircuit() {
        TestServer test = new TestServer();
        test.buildLine(0, 0);
        assertFalse(VelnoDor.CIRCUIT_MANAGER.isOptimized(test.pos(0, 0)));

        test.tick(1);

        for (int x = 0; x <= 4; x++) {
            assertTrue(VelnoDor.CIRCUIT_MANAGER.isOptimized(test.pos(x, 0)));
        }
    }

    @Test
    void aWorldIsScannedWhereAnotherWorldHasScannedTheSameChunks() {
        TestServer overworld = new TestServer();
        // The overworld scans these chunks while they are empty; the nether shares them and must
        // still be scanned on its own tick.
        overworld.tick(1);
        TestServer nether = new TestServer(overworld);
        nether.buildLine(0, 0);

        nether.tick(1);

        assertTrue(VelnoDor.CIRCUIT_MANAGER.isOptimized(nether.pos(0, 0)));
    }

    @Test
    void closingTheWorldDropsItsPendingOutputsAndCircuits() {
        TestServer test = new TestServer();
        test.buildCompiledCircuitWithWireOutput(0);
        test.set(0, 0, "lever[powered=true]");

        test.server.execute("stop");
        // The lever's output was due 4 ticks after it was powered, and after the stop it never
        // arrives.
        test.tick(4);

        assertEquals("minecraft:redstone_wire[power=0]", test.get(4, 0));
        assertFalse(VelnoDor.CIRCUIT_MANAGER.isOptimized(test.pos(0, 0)));
    }
}
