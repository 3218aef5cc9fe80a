package com.velnodor.analysis;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Structural checks and ordering of a circuit graph before it is compiled.
 */
public class CircuitAnalyzer {

    /**
     * Returns the nodes in breadth-first order from the input nodes (in graph order), following
     * each node's output edges, each node once. Nodes that no input reaches are left out, so a
     * graph without inputs gives an empty list.
     */
    public static List<Node> topologicalSort(CircuitGraph graph) {
        List<Node> sorted = new ArrayList<>();
        Queue<Node> queue = new ArrayDeque<>(graph.getInputNodes());
        Set<Node> seen = new HashSet<>(queue);

        while (!queue.isEmpty()) {
            Node node = queue.poll();
            sorted.add(node);
            for (Edge edge : node.outputs) {
                if (seen.add(edge.to)) {
                    queue.add(edge.to);
                }
            }
        }
        return sorted;
    }

    /**
     * Returns true when the circuit's connections form no loop. The two opposite edges laid
     * between the same two neighbours are one connection, not a loop; any other cycle (a clock, a
     * latch, a ring of wire) makes the circuit sequential.
     */
    public static boolean isCombinationalCircuit(CircuitGraph graph) {
        // Union-find over the nodes: a new connection between two nodes that are already linked
        // closes a loop.
        Map<Node, Node> parent = new HashMap<>();
        Set<Set<Node>> connections = new HashSet<>();

        for (Edge edge : graph.getEdges()) {
            if (!connections.add(Set.of(edge.from, edge.to))) continue;

            Node fromRoot = root(parent, edge.from);
            Node toRoot = root(parent, edge.to);
            if (fromRoot == toRoot) {
                return false;
            }
            parent.put(fromRoot, toRoot);
        }
        return true;
    }

    private static Node root(Map<Node, Node> parent, Node node) {
        while (parent.containsKey(node)) {
            node = parent.get(node);
        }
        return node;
    }
}
