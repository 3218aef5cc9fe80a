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
    void closingTheWorldDropsItsPendingOutputs() {
        TestServer test = new TestServer();
        test.buildCompiledCircuitWithWireOutput(0);
        test.set(0, 0, "lever[powered=true]");

        test.server.execute("stop");
        test.tick(4);

        assertEquals("minecraft:redstone_wire[power=0]", test.get(4, 0));
    }
}
