/*
 * Checks what the scan compiles and what the compiled code returns: the lever level less wire
 * decay at a piston, repeaters carrying a signal, a wire ring left out as sequential, the smallest
 * size each mode compiles, skipRedstoneWire and the per-tick budget. Each test installs its
 * settings in the running mod's shared config.
 */
package com.velnodor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnodor.config.VelnoDorConfig;
import com.velnodor.config.VelnoDorConfig.CompilationMode;
import com.velnodor.execution.CompiledCircuit;

import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CircuitCompilationTest {
    private static final CircuitManager MANAGER = VelnoDor.CIRCUIT_MANAGER;

    /**
     * The settings are one static instance, so fresh defaults undo whatever each test changed.
     */
    @AfterEach
    void resetConfig() {
        TestServer.useConfig(new VelnoDorConfig());
    }

    @Test
    void aLineCompilesToAClassThatGivesThePistonTheLeverLevelLessTheWireDecay() {
        TestServer test = new TestServer();
        test.buildLine(0, 0);
        test.tick(1);

        CompiledCircuit circuit = MANAGER.getCircuitForBlock(test.pos(0, 0));
        assertEquals(Set.of(test.pos(0, 0)), circuit.getInputs());
        assertEquals(Set.of(test.pos(4, 0)), circuit.getOutputs());
        assertEquals(1, circuit.getMaxDelay());
        // Three wires between the lever and the piston take one each, so 15 becomes 12, and an
        // unpowered lever gives 0.
        assertEquals(Map.of(test.pos(4, 0), 12), circuit.execute(Map.of(test.pos(0, 0), 15)));
        assertEquals(Map.of(test.pos(4, 0), 0), circuit.execute(Map.of(test.pos(0, 0), 0)));
    }

    @Test
    void repeatersPassTheSignalOnOppositeTheirFacing() {
        TestServer test = new TestServer();
        test.set(0, 0, "lever");
        // Both repeaters face west, so the signal runs east from the lever to the piston.
        test.set(1, 0, "repeater[facing=west,delay=2]");
        test.set(2, 0, "repeater[facing=west]");
        test.set(3, 0, "piston");
        test.tick(1);

        CompiledCircuit circuit = MANAGER.getCircuitForBlock(test.pos(3, 0));
        assertEquals(circuit, MANAGER.getCircuitForBlock(test.pos(0, 0)));
        assertEquals(4, circuit.getMaxDelay());
        // With no wire between, the lever's 15 reaches the piston whole.
        assertEquals(Map.of(test.pos(3, 0), 15), circuit.execute(Map.of(test.pos(0, 0), 15)));
    }

    @Test
    void aRingOfWireIsSkippedAsSequential() {
        TestServer test = new TestServer();
        test.set(0, 1, "lever");
        for (int x = 1; x <= 3; x++) {
            test.set(x, 0, "redstone_wire");
            test.set(x, 2, "redstone_wire");
        }
        // The wires at z=0 and z=2, joined by those at (1,1) and (3,1), ring the empty (2,1). That
        // loop is more than a pair of opposite edges, so the analyzer rejects it.
        test.set(1, 1, "redstone_wire");
        test.set(3, 1, "redstone_wire");
        test.set(4, 1, "piston");
        test.tick(1);

        assertFalse(MANAGER.isOptimized(test.pos(0, 1)));
    }

    @Test
    void theModeSetsTheSmallestCircuitCompiled() {
        String[] three = {"lever", "redstone_wire", "piston"};
        String[] four = {"lever", "redstone_wire", "redstone_wire", "piston"};
        String[] seven = {"lever", "redstone_wire", "redstone_wire", "redstone_wire", "redstone_wire",
                "redstone_wire", "piston"};
        // The default mode's smallest size is therefore four, and passive's is above seven.
        assertTrue(compiles(config -> config.compilationMode = CompilationMode.AGGRESSIVE, three));
        assertFalse(compiles(config -> { }, three));
        assertTrue(compiles(config -> { }, four));
        assertFalse(compiles(config -> config.compilationMode = CompilationMode.PASSIVE, seven));
    }

    @Test
    void skipRedstoneWireSkipsCircuitsOfFewerThanThreeBlocks() {
        // Aggressive compiles even a two-block line, so the second call shows that
        // skipRedstoneWire alone keeps it out.
        assertTrue(compiles(config -> config.compilationMode = CompilationMode.AGGRESSIVE, "lever", "piston"));
        assertFalse(compiles(config -> {
            config.compilationMode = CompilationMode.AGGRESSIVE;
            config.skipRedstoneWire = true;
        }, "lever", "piston"));
    }

    @Test
    void aTickCompilesNoMoreCircuitsThanItsBudget() {
        // useConfig returns the installed instance, so this write sets the running budget to one
        // circuit per tick.
        TestServer.useConfig(new VelnoDorConfig()).maxCircuitsPerTick = 1;
        TestServer test = new TestServer();
        test.buildLine(0, 0);
        test.buildLine(0, 2);
        test.tick(1);

        // An empty row parts the two lines, so they form two circuits; exactly one compiles, and
        // the test leaves open which.
        assertNotEquals(MANAGER.isOptimized(test.pos(0, 0)), MANAGER.isOptimized(test.pos(0, 2)));
    }

    /** Whether a line of these blocks compiles on the first tick under these settings. */
    private static boolean compiles(Consumer<VelnoDorConfig> settings, String... line) {
        // Fresh defaults come first, so settings from an earlier call never carry into this one.
        settings.accept(TestServer.useConfig(new VelnoDorConfig()));
        TestServer test = new TestServer();
        for (int x = 0; x < line.length; x++) {
            test.set(x, 0, line[x]);
        }
        test.tick(1);
        return MANAGER.isOptimized(test.pos(0, 0));
    }
}
