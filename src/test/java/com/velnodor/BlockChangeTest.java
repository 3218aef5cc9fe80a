/*
 * Checks how block changes reach compiled circuits through the shared manager: a lever input
 * schedules the output after the circuit's delay, a change in another world is ignored, a replaced
 * part drops and recompiles the circuit, and dropping one circuit keeps the blocks that another
 * circuit also holds.
 */
package com.velnodor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnodor.execution.CompiledCircuit;

import org.junit.jupiter.api.Test;

class BlockChangeTest {
    private static final CircuitManager MANAGER = VelnoDor.CIRCUIT_MANAGER;

    @Test
    void poweringALeverRunsTheCircuitOnceInThatTickAndAppliesItsOutputAfterTheMaxDelay() {
        TestServer test = new TestServer();
        test.buildCompiledCircuitWithWireOutput(0);
        CompiledCircuit circuit = MANAGER.getCircuitForBlock(test.pos(0, 0));

        // Both writes fall in one tick, and the wire still reads 13 although the lever ends
        // unpowered, so only the first change ran the circuit.
        test.set(0, 0, "lever[powered=true]");
        test.set(0, 0, "lever[powered=false]");
        // The delay-2 repeater takes 4 ticks, so after 3 the wire still reads 0.
        test.tick(3);
        assertEquals("minecraft:redstone_wire[power=0]", test.get(4, 0));
        test.tick(1);

        // This is the repeater's 15 less one per wire, just as three wires turn 15 into 12.
        assertEquals("minecraft:redstone_wire[power=13]", test.get(4, 0));
        // The block-change hook skips the manager's own writes, so writing this output keeps the
        // circuit.
        assertSame(circuit, MANAGER.getCircuitForBlock(test.pos(4, 0)));
    }

    @Test
    void aLeverInAnotherWorldAtTheSamePlaceDoesNotRunTheCircuit() {
        TestServer overworld = new TestServer();
        TestServer nether = new TestServer(overworld);
        nether.set(0, 0, "lever");
        nether.set(4, 0, "redstone_wire");
        overworld.buildCompiledCircuitWithWireOutput(0);
        CompiledCircuit circuit = MANAGER.getCircuitForBlock(overworld.pos(0, 0));

        // Nothing links x=0 and x=4 here, so any level at x=4 could only come from the overworld's
        // circuit.
        nether.set(0, 0, "lever[powered=true]");
        nether.tick(4);

        assertEquals("minecraft:redstone_wire[power=0]", nether.get(4, 0));
        assertSame(circuit, MANAGER.getCircuitForBlock(overworld.pos(0, 0)));
    }

    @Test
    void replacingAWireDropsTheCircuitAndCompilesItAgainFromThatBlock() {
        TestServer test = new TestServer();
        test.buildLine(0, 0);
        test.tick(1);
        CompiledCircuit before = MANAGER.getCircuitForBlock(test.pos(0, 0));

        // A changed wire drops the circuit, and it is read again with no tick between, so the
        // recompile happens at once.
        test.set(2, 0, "redstone_wire[power=5]");

        CompiledCircuit after = MANAGER.getCircuitForBlock(test.pos(0, 0));
        assertNotNull(after);
        assertNotSame(before, after);
        for (int x = 1; x <= 4; x++) {
            assertSame(after, MANAGER.getCircuitForBlock(test.pos(x, 0)));
        }
    }

    @Test
    void droppingACircuitKeepsThePositionsItSharesWithALaterOne() {
        TestServer test = new TestServer();
        test.set(0, 0, "lever");
        test.set(1, 0, "repeater[facing=west]");
        test.set(2, 0, "repeater[facing=west]");
        test.set(3, 0, "piston");
        test.set(0, 2, "lever");
        test.set(1, 2, "repeater[facing=west]");
        test.set(2, 2, "repeater[facing=west]");
        test.set(3, 2, "redstone_wire");
        // Facing south, this repeater carries the lower row's signal north into the piston, so
        // both rows reach it.
        test.set(3, 1, "repeater[facing=south]");
        test.tick(1);
        CompiledCircuit later = MANAGER.getCircuitForBlock(test.pos(0, 2));
        assertSame(later, MANAGER.getCircuitForBlock(test.pos(3, 0)));

        // This drops the upper row's circuit, and the shared piston must stay with the lower
        // row's.
        test.set(1, 0, "stone");

        assertFalse(MANAGER.isOptimized(test.pos(0, 0)));
        assertSame(later, MANAGER.getCircuitForBlock(test.pos(3, 0)));
    }

    @Test
    void afterABreakTheNextScanCompilesOnlyThePartsThatMeetTheModeThreshold() {
        TestServer test = new TestServer();
        test.set(0, 0, "lever");
        for (int x = 1; x <= 5; x++) {
            test.set(x, 0, "redstone_wire");
        }
        test.set(6, 0, "piston");
        test.tick(1);

        test.set(1, 0, "air");
        assertFalse(MANAGER.isOptimized(test.pos(3, 0)));
        // The lone lever is below the default mode's smallest size and stays out, while wires 2 to
        // 5 and the piston compile again.
        test.tick(5);

        assertFalse(MANAGER.isOptimized(test.pos(0, 0)));
        assertTrue(MANAGER.isOptimized(test.pos(3, 0)));
    }
}
