/*
 * A directed signal link from one node to another that carries a delay and a strength, fixed once
 * built, with equality and hashing by value.
 */
package com.velnodor.analysis;

/**
 * An edge in the circuit graph representing a signal transfer.
 */
public class Edge {
    public final Node from;
    public final Node to;
    public final int delay;
    public final int strength;

    public Edge(Node from, Node to, int delay, int strength) {
        this.from = from;
        this.to = to;
        this.delay = delay;
        this.strength = strength;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Edge other)) return false;
        // Compares endpoints by position rather than by node identity, so edges between different
        // Node objects at the same positions are equal; hashCode folds the same four values to
        // stay consistent with this.
        return from.pos.equals(other.from.pos)
                && to.pos.equals(other.to.pos)
                && delay == other.delay
                && strength == other.strength;
    }

    @Override
    public int hashCode() {
        int result = from.pos.hashCode();
        result = 31 * result + to.pos.hashCode();
        result = 31 * result + delay;
        result = 31 * result + strength;
        return result;
    }

    @Override
    public String toString() {
        return String.format("Edge{%s -> %s, delay=%d, strength=%d}",
                from.pos.method_23854(), to.pos.method_23854(), delay, strength);
    }
}
