/*
 * Compiles detected circuit graphs into CompiledCircuit objects and routes input changes through
 * them. onCircuitDetected filters a graph by config, size, per-tick budget and a combinational
 * check, builds one boolean expression from the topologically sorted nodes, optimizes and compiles
 * it, then registers the result in four maps. onInputChanged runs a registered circuit at most
 * once per tick and schedules its output writes after the circuit's max delay. onBlockChanged
 * drops the circuit that owns a changed position and re-runs detection there. tick must run every
 * tick to advance timers and reset the per-tick counters.
 */
package com.velnodor;

import com.velnodor.analysis.CircuitAnalyzer;
import com.velnodor.analysis.CircuitGraph;
import com.velnodor.analysis.Edge;
import com.velnodor.analysis.Node;
import com.velnodor.compiler.BooleanExpression;
import com.velnodor.compiler.BytecodeGenerator;
import com.velnodor.compiler.ExpressionOptimizer;
import com.velnodor.config.VelnoDorConfig;
import com.velnodor.detection.CircuitDetector;
import com.velnodor.execution.CircuitExecutor;
import com.velnodor.execution.CompiledCircuit;
import com.velnodor.execution.TimerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2286;
import net.minecraft.class_2338;
import net.minecraft.class_2457;
import net.minecraft.class_2680;
import net.minecraft.class_2747;

public class CircuitManager {
    /**
     * Input position to circuit; put overwrites, so a position shared by two circuits points at
     * the one registered last. Keys carry no world, so lookups also check circuitWorlds.
     */
    private final Map<class_2338, CompiledCircuit> compiledByInput = new HashMap<>();
    /**
     * Every node position of a registered graph, used by isOptimized, getCircuitForBlock and
     * onBlockChanged.
     */
    private final Map<class_2338, CompiledCircuit> blockToCircuit = new HashMap<>();
    /**
     * Identity-keyed, so circuits are matched by reference; keeps the graph needed to find the
     * positions to unregister.
     */
    private final Map<CompiledCircuit, CircuitGraph> circuitGraphs = new IdentityHashMap<>();
    /**
     * The world each circuit was compiled in: positions repeat across worlds, and a closing world
     * drops its own circuits.
     */
    private final Map<CompiledCircuit, class_1937> circuitWorlds = new IdentityHashMap<>();

    /**
     * Caps successful compilations per tick at cfg.maxCircuitsPerTick; zeroed in tick.
     */
    private int circuitsCompiledThisTick = 0;
    /**
     * A circuit already here ignores further input changes until the next tick call clears the
     * set.
     */
    private final Set<CompiledCircuit> executedThisTick = new HashSet<>();

    /**
     * True only while applyOutput runs from onInputChanged or its scheduled tasks, and exposed by
     * isApplyingOutputs; every set is paired with a reset in finally so an exception cannot leave
     * it true.
     */
    private static final ThreadLocal<Boolean> APPLYING_OUTPUTS = ThreadLocal.withInitial(() -> false);

    public boolean isApplyingOutputs() {
        return APPLYING_OUTPUTS.get();
    }

    public boolean isInputNode(class_2338 pos) {
        return this.compiledByInput.containsKey(pos);
    }

    public void onCircuitDetected(class_1937 world, CircuitGraph graph) {
        VelnoDorConfig cfg = VelnoDorConfig.get();

        // Config: skipRedstoneWire — skip circuits with fewer than 3 nodes
        if (cfg.skipRedstoneWire && graph.nodeCount() < 3) {
            return;
        }

        // Config: compilationMode — controls minimum node threshold
        int minNodes = switch (cfg.compilationMode) {
            // With AGGRESSIVE and skipRedstoneWire both on, a 2-node graph passes this check but
            // was already rejected above; with NORMAL a 3-node graph stops here.
            case AGGRESSIVE -> 2;
            case NORMAL -> 4;
            case PASSIVE -> 8;
        };
        if (graph.nodeCount() < minNodes) {
            return;
        }

        // Checked after the size filters, so only graphs that would otherwise compile use up the
        // budget.
        if (circuitsCompiledThisTick >= cfg.maxCircuitsPerTick) return;

        if (!CircuitAnalyzer.isCombinationalCircuit(graph)) {
            VelnoDor.LOGGER.debug("Skipping non-combinational circuit: {} nodes", graph.nodeCount());
            return;
        }

        // Generate boolean expressions from the circuit graph
        BooleanExpression expression = generateExpression(graph);
        BooleanExpression optimized = ExpressionOptimizer.optimize(expression);

        // Generate compiled bytecode from the expression tree
        CompiledCircuit compiled;
        try {
            compiled = BytecodeGenerator.generateCompiledCircuit(graph, optimized);
        } catch (Exception e) {
            VelnoDor.LOGGER.warn("Failed to compile circuit: {}", e.getMessage());
            return;
        }

        registerCompiledCircuit(world, compiled, graph);
        circuitsCompiledThisTick++;

        if (cfg.logCompiledCircuits || cfg.debugMode) {
            VelnoDor.LOGGER.info("Compiled circuit: {} nodes, {} inputs, {} outputs, maxDelay={}",
                    graph.nodeCount(), compiled.getInputs().size(), compiled.getOutputs().size(), compiled.getMaxDelay());
        }
    }

    private void registerCompiledCircuit(class_1937 world, CompiledCircuit circuit, CircuitGraph graph) {
        // An overlapping newer circuit takes over shared positions while the older one stays in
        // circuitGraphs and circuitWorlds.
        for (class_2338 inputPos : circuit.getInputs()) {
            compiledByInput.put(inputPos, circuit);
        }
        for (Node node : graph.getNodes()) {
            blockToCircuit.put(node.pos, circuit);
        }
        circuitGraphs.put(circuit, graph);
        circuitWorlds.put(circuit, world);
    }

    private void unregisterCompiledCircuit(CompiledCircuit circuit) {
        CircuitGraph graph = circuitGraphs.remove(circuit);
        // A missing graph means the circuit was already unregistered, so repeated calls do
        // nothing.
        if (graph == null) return;
        circuitWorlds.remove(circuit);

        // Only positions still mapped to this circuit are removed; a later circuit keeps those it
        // took over.
        for (Node node : graph.getNodes()) {
            blockToCircuit.remove(node.pos, circuit);
        }
        for (class_2338 inputPos : circuit.getInputs()) {
            compiledByInput.remove(inputPos, circuit);
        }
    }

    public void onInputChanged(class_1937 world, class_2338 pos, int newPower) {
        CompiledCircuit circuit = compiledByInput.get(pos);
        // The world check keeps a circuit from reacting to the same position in another world.
        if (circuit == null || circuitWorlds.get(circuit) != world) return;

        // add returns false when the circuit already ran this tick, so later changes in that tick
        // are dropped.
        if (!executedThisTick.add(circuit)) return;

        // Apply the input block's own power to itself
        APPLYING_OUTPUTS.set(true);
        try {
            // The input block is written at once; only outputs wait for the delay.
            applyOutput(world, pos, newPower);
        } finally {
            APPLYING_OUTPUTS.set(false);
        }

        Map<class_2338, Integer> outputs = CircuitExecutor.execute(circuit, pos, newPower);
        // All outputs share the circuit's max delay, not a per-path delay.
        int delay = circuit.getMaxDelay();

        for (Map.Entry<class_2338, Integer> entry : outputs.entrySet()) {
            class_2338 outputPos = entry.getKey();
            int outputPower = entry.getValue();

            TimerManager.scheduleTask(world, delay, () -> {
                // The flag is set again inside the task because it runs later, after the
                // surrounding reset.
                APPLYING_OUTPUTS.set(true);
                try {
                    applyOutput(world, outputPos, outputPower);
                } finally {
                    APPLYING_OUTPUTS.set(false);
                }
            });
        }
    }

    public boolean isOptimized(class_2338 pos) {
        return this.blockToCircuit.containsKey(pos);
    }

    public CompiledCircuit getCircuitForBlock(class_2338 pos) {
        return this.blockToCircuit.get(pos);
    }

    public void onBlockChanged(class_1937 world, class_2338 pos) {
        CompiledCircuit circuit = this.blockToCircuit.get(pos);
        if (circuit == null || circuitWorlds.get(circuit) != world) return;

        VelnoDor.LOGGER.debug("Invalidating circuit due to block change at {}", pos.method_23854());

        // Chunks are collected before unregistering because unregisterCompiledCircuit removes the
        // graph; the set invalidates each chunk once.
        Set<class_1923> affectedChunks = new HashSet<>();
        CircuitGraph graph = this.circuitGraphs.get(circuit);
        if (graph != null) {
            for (Node node : graph.getNodes()) {
                affectedChunks.add(new class_1923(node.pos));
            }
        }

        unregisterCompiledCircuit(circuit);

        for (class_1923 cp : affectedChunks) {
            VelnoDor.SCANNER.invalidateChunk(world, cp);
        }

        // The world's visited set is cleared first, so detection restarts from the changed block
        // and the invalidated chunks' rescans detect again: a still-valid circuit compiles again.
        CircuitDetector.clear(world);
        CircuitDetector.detectCircuit(world, pos);
    }

    public void tick(class_1937 world) {
        // Timers fire before the counters reset; the counters are not per world, so each tick call
        // resets them for every world.
        TimerManager.tick(world);
        circuitsCompiledThisTick = 0;
        executedThisTick.clear();
    }

    public void cleanup(class_1937 world) {
        TimerManager.clear(world);
        CircuitDetector.clear(world);
        // Iterates a copy because unregisterCompiledCircuit removes entries from circuitWorlds.
        for (CompiledCircuit circuit : new ArrayList<>(circuitWorlds.keySet())) {
            if (circuitWorlds.get(circuit) == world) unregisterCompiledCircuit(circuit);
        }
    }

    /**
     * Generate BooleanExpression tree from circuit graph topology.
     */
    private BooleanExpression generateExpression(CircuitGraph graph) {
        // Sorted order places a node's sources before it, so their expressions are already in
        // exprMap when it is built.
        List<Node> sorted = CircuitAnalyzer.topologicalSort(graph);
        if (sorted.isEmpty()) {
            return new BooleanExpression.ConstantExpression(0);
        }

        // Build expressions for each node
        Map<class_2338, BooleanExpression> exprMap = new HashMap<>();

        for (Node node : sorted) {
            BooleanExpression expr = generateNodeExpression(node, exprMap, graph);
            exprMap.put(node.pos, expr);
        }

        // Collect all output node expressions and OR them together
        List<BooleanExpression> outputExprs = new ArrayList<>();
        // Every output is merged into one expression: outputs A and B give Or(A, B), one output is
        // returned alone, and none gives constant 0.
        for (Node node : graph.getOutputNodes()) {
            BooleanExpression expr = exprMap.get(node.pos);
            if (expr != null) {
                outputExprs.add(expr);
            }
        }

        if (outputExprs.isEmpty()) {
            return new BooleanExpression.ConstantExpression(0);
        }
        if (outputExprs.size() == 1) {
            return outputExprs.get(0);
        }
        return new BooleanExpression.OrExpression(outputExprs);
    }

    private BooleanExpression generateNodeExpression(Node node, Map<class_2338, BooleanExpression> exprMap, CircuitGraph graph) {
        if (node.isInput()) {
            // An input node becomes a variable keyed by its position.
            return new BooleanExpression.VariableExpression(node.pos);
        }

        // Collect input expressions
        List<BooleanExpression> inputExprs = new ArrayList<>();
        for (Edge edge : node.inputs) {
            BooleanExpression inputExpr = exprMap.get(edge.from.pos);
            // Sources with no built expression yet are skipped instead of failing.
            if (inputExpr == null) continue;

            // Strength 0 leaves the source unwrapped; any positive strength wraps it.
            if (edge.strength > 0) {
                inputExpr = new BooleanExpression.StrengthExpression(inputExpr, edge.strength);
            }
            inputExprs.add(inputExpr);
        }

        // This comes before the type switch, so a TORCH with no usable sources yields 0, not
        // Not(0).
        if (inputExprs.isEmpty()) {
            return new BooleanExpression.ConstantExpression(0);
        }

        return switch (node.type) {
            case WIRE, OTHER -> new BooleanExpression.OrExpression(inputExprs);
            case TORCH -> new BooleanExpression.NotExpression(new BooleanExpression.OrExpression(inputExprs));
            // Only the first source is kept; a repeater's other inputs are dropped.
            case REPEATER -> inputExprs.get(0);
            case COMPARATOR -> generateComparatorExpression(node, inputExprs);
            case PISTON, DISPENSER, DROPPER -> new BooleanExpression.OrExpression(inputExprs);
            // With one source the default case returns that source unchanged; with several it ORs
            // them.
            default -> inputExprs.size() == 1 ? inputExprs.get(0)
                    : new BooleanExpression.OrExpression(inputExprs);
        };
    }

    private BooleanExpression generateComparatorExpression(Node node, List<BooleanExpression> inputs) {
        // The first source is the main input and the second the side input, following the order of
        // node.inputs; a third or later source is ignored.
        BooleanExpression mainInput = inputs.isEmpty()
                ? new BooleanExpression.ConstantExpression(0) : inputs.get(0);
        BooleanExpression sideInput = inputs.size() > 1
                ? inputs.get(1) : new BooleanExpression.ConstantExpression(0);

        class_2680 state = node.state;
        // Only a state that has field_10789 set to field_12576 compiles to GreaterThan; every
        // other state, including one without the property, compiles to Subtract.
        if (state.method_28498(class_2286.field_10789)
                && state.method_11654(class_2286.field_10789) == class_2747.field_12576) {
            return new BooleanExpression.GreaterThanExpression(mainInput, sideInput);
        }
        return new BooleanExpression.SubtractExpression(mainInput, sideInput);
    }

    private void applyOutput(class_1937 world, class_2338 pos, int power) {
        class_2680 state = world.method_8320(pos);

        // A state for which method_26215 is true is left untouched.
        if (state.method_26215()) return;

        if (!state.method_28498(class_2457.field_11432)) {
            return;
        }

        // Clamps to 0..15: 20 becomes 15 and -3 becomes 0.
        power = Math.max(0, Math.min(15, power));
        int currentPower = state.method_11654(class_2457.field_11432);

        // Skipping an unchanged value avoids a needless world write.
        if (currentPower == power) {
            return;
        }

        state = state.method_11657(class_2457.field_11432, power);
        world.method_8652(pos, state, 2);
    }
}
