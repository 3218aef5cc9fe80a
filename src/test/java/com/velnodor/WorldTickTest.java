package com.velnodor;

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
}
