package com.velnodor.execution;

import java.util.Map;
import java.util.Set;

import net.minecraft.class_2338;

/**
 * Interface for all compiled circuit implementations.
 */
public interface CompiledCircuit {
    /**
     * Execute the circuit with given inputs.
     * @param inputs Map of input positions to their power levels
     * @return Map of output positions to their computed power levels
     */
    Map<class_2338, Integer> execute(Map<class_2338, Integer> inputs);
    
    /**
     * Get all input positions for this circuit.
     */
    Set<class_2338> getInputs();
    
    /**
     * Get all output positions for this circuit.
     */
    Set<class_2338> getOutputs();
    
    /**
     * Get the maximum delay (in ticks) for this circuit.
     */
    int getMaxDelay();
}
