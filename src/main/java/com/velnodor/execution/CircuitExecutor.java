package com.velnodor.execution;

import com.velnodor.VelnoDor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2338;

/**
 * Executes compiled circuits.
 */
public class CircuitExecutor {
    
    /**
     * Execute a circuit with a given input and get outputs.
     * @param circuit The compiled circuit to execute
     * @param inputPos The position of the input that changed
     * @param newPower The new power level of the input
     * @return Map of output positions to their new power levels, empty if execution failed
     */
    public static Map<class_2338, Integer> execute(CompiledCircuit circuit, class_2338 inputPos, int newPower) {
        // Only the changed input is passed, so every other circuit input is absent from the map
        // rather than set to zero.
        Map<class_2338, Integer> inputs = new HashMap<>();
        inputs.put(inputPos, newPower);
        
        try {
            return circuit.execute(inputs);
        } catch (Exception e) {
            VelnoDor.LOGGER.error("Circuit execution failed for input at {}: {}", 
                inputPos.method_23854(), e.getMessage());
            // Any failure gives an empty map, which callers cannot tell apart from a run that
            // changed no outputs.
            return new HashMap<>();
        }
    }
}
