/*
 * Represents one redstone component at a block position, with its block state, a type, and the
 * incoming and outgoing edges that CircuitGraph.addEdge appends. The type alone decides whether
 * the node counts as a circuit input or output.
 */
package com.velnodor.analysis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * A node in the circuit graph representing a redstone component.
 */
public class Node {
    public final class_2338 pos;
    public final class_2680 state;
    public final NodeType type;
    /**
     * Public and mutable; CircuitGraph.addEdge fills both lists through addInput and addOutput.
     */
    public final List<Edge> inputs = new ArrayList<>();
    public final List<Edge> outputs = new ArrayList<>();

    public enum NodeType {
        INPUT,
        OUTPUT,
        WIRE,       // Redstone dust
        REPEATER,   // Redstone repeater
        COMPARATOR, // Redstone comparator
        TORCH,      // Redstone torch
        LEVER,      // Lever switch
        BUTTON,     // Button
        PRESSURE_PLATE,
        PISTON,     // Piston (output)
        DISPENSER,  // Dispenser (output)
        DROPPER,    // Dropper (output)
        HOPPER,
        CHEST,
        OTHER
    }

    public Node(class_2338 pos, class_2680 state, NodeType type) {
        this.pos = pos;
        this.state = state;
        this.type = type;
    }

    public boolean isInput() {
        // INPUT, LEVER, BUTTON and PRESSURE_PLATE count as inputs; every other type, including
        // TORCH, does not.
        return type == NodeType.INPUT || type == NodeType.LEVER ||
               type == NodeType.BUTTON || type == NodeType.PRESSURE_PLATE;
    }

    public boolean isOutput() {
        // OUTPUT, PISTON, DISPENSER and DROPPER count as outputs; no type is both an input and an
        // output.
        return type == NodeType.OUTPUT || type == NodeType.PISTON ||
               type == NodeType.DISPENSER || type == NodeType.DROPPER;
    }

    public void addInput(Edge edge) {
        inputs.add(edge);
    }

    public void addOutput(Edge edge) {
        outputs.add(edge);
    }
}
