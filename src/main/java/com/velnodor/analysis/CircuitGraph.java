/*
 * Holds a redstone circuit as nodes keyed by block position plus a flat list of directed edges,
 * and derives the input nodes, output nodes and largest edge delay from them. Edges are created
 * through addEdge, which also registers each edge on its two endpoint nodes, so the graph's edge
 * list and the nodes' own input and output lists stay in step.
 */
package com.velnodor.analysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * The graph representation of a redstone circuit.
 */
public class CircuitGraph {

    /**
     * Insertion-ordered, so getNodes, getInputNodes and getOutputNodes list nodes in the order
     * their positions were first added.
     */
    private final Map<class_2338, Node> nodeMap = new LinkedHashMap<>();
    private final List<Edge> edges = new ArrayList<>();

    public void addNode(Node node) {
        // Replaces any node already at this position; edges attached to the replaced node stay on
        // it and in the edge list.
        nodeMap.put(node.pos, node);
    }

    public Node getNode(class_2338 pos) {
        return nodeMap.get(pos);
    }

    public Node getOrCreate(class_2338 pos, class_2680 state, Node.NodeType type) {
        // If a node already exists at pos it is returned unchanged, and the given state and type
        // are ignored.
        return nodeMap.computeIfAbsent(pos, p -> new Node(p, state, type));
    }

    public Collection<Node> getNodes() {
        return Collections.unmodifiableCollection(nodeMap.values());
    }

    public Node nodeAt(class_2338 pos) {
        return nodeMap.get(pos);
    }

    public int nodeCount() {
        return nodeMap.size();
    }

    public void addEdge(Node from, Node to, int delay, int strength) {
        // Endpoints are not checked against nodeMap, and an identical edge added twice is stored
        // twice.
        Edge edge = new Edge(from, to, delay, strength);
        edges.add(edge);
        from.addOutput(edge);
        to.addInput(edge);
    }

    public List<Edge> getEdges() {
        return Collections.unmodifiableList(edges);
    }

    public int edgeCount() {
        return edges.size();
    }

    public List<Node> getInputNodes() {
        List<Node> result = new ArrayList<>();
        for (Node node : nodeMap.values()) {
            if (node.isInput()) {
                result.add(node);
            }
        }
        return result;
    }

    public List<Node> getOutputNodes() {
        List<Node> result = new ArrayList<>();
        for (Node node : nodeMap.values()) {
            if (node.isOutput()) {
                result.add(node);
            }
        }
        return result;
    }

    public int getMaxDelay() {
        // Starts at 0, so a graph with no edges, or only non-positive delays, yields 0.
        int max = 0;
        for (Edge edge : edges) {
            if (edge.delay > max) {
                max = edge.delay;
            }
        }
        return max;
    }

    @Override
    public String toString() {
        return String.format("CircuitGraph{nodes=%d, edges=%d}",
                nodeMap.size(), edges.size());
    }
}
