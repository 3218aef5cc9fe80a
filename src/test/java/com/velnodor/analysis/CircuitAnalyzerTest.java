/*
 * Checks the analyzer on small hand-built graphs: the breadth-first order from the inputs, and
 * which cycles count as loops.
 */
package com.velnodor.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

class CircuitAnalyzerTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty graph.
     */
    private final CircuitGraph graph = new CircuitGraph();

    private Node node(int x, Node.NodeType type) {
        Node node = new Node(new class_2338(x, 1, 0), null, type);
        graph.addNode(node);
        return node;
    }

    /**
     * It adds both directions, which the loop check counts as one connection.
     */
    private void connect(Node a, Node b) {
        graph.addEdge(a, b, 1, 0);
        graph.addEdge(b, a, 1, 0);
    }

    @Test
    void theSortRunsFromTheInputsAlongOutputEdgesAndLeavesUnreachedNodesOut() {
        Node unreached = node(0, Node.NodeType.WIRE);
        Node wire = node(1, Node.NodeType.WIRE);
        Node piston = node(2, Node.NodeType.PISTON);
        Node lever = node(3, Node.NodeType.LEVER);
        // This wire feeds the line but nothing feeds it, and the sort follows output edges only,
        // so it never reaches this wire.
        graph.addEdge(unreached, wire, 1, 0);
        graph.addEdge(lever, wire, 1, 0);
        connect(wire, piston);

        assertEquals(List.of(lever, wire, piston), CircuitAnalyzer.topologicalSort(graph));
    }

    @Test
    void oppositeEdgesAreOneConnectionWhileAnyOtherCycleIsALoop() {
        Node a = node(0, Node.NodeType.WIRE);
        Node b = node(1, Node.NodeType.WIRE);
        Node c = node(2, Node.NodeType.WIRE);
        connect(a, b);
        connect(b, c);
        assertTrue(CircuitAnalyzer.isCombinationalCircuit(graph));

        // The pair of c and a is new, yet both ends are already linked through b, so this edge
        // closes a loop.
        graph.addEdge(c, a, 1, 0);
        assertFalse(CircuitAnalyzer.isCombinationalCircuit(graph));
    }
}
