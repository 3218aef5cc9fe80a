package com.velnodor.execution;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.minecraft.class_1937;

/**
 * Scheduler for delayed circuit updates.
 */
public class TimerManager {
    
    // Map: World -> (Target Game Time -> List of Runnables)
    private static final Map<class_1937, NavigableMap<Long, List<Runnable>>> PENDING = 
        new WeakHashMap<>();

    /**
     * Schedule a task to run after a certain number of ticks.
     * Tasks with no positive delay run immediately.
     */
    public static void scheduleTask(class_1937 world, int delayTicks, Runnable task) {
        // A delay of zero or less runs the task at once on the calling thread, before this method
        // returns.
        if (delayTicks <= 0) {
            task.run();
            return;
        }
        
        long currentTime = world.method_8510();
        // Keys are absolute game times, e.g. time 1000 with delay 4 gives 1004.
        long targetTick = currentTime + delayTicks;
        
        // Weak keys drop a world's queue once the world itself is no longer referenced.
        NavigableMap<Long, List<Runnable>> worldPending = PENDING.computeIfAbsent(world, w -> new TreeMap<>());
        worldPending.computeIfAbsent(targetTick, k -> new ArrayList<>())
               .add(task);
    }

    /**
     * Execute the pending tasks for a world.
     */
    public static void tick(class_1937 world) {
        NavigableMap<Long, List<Runnable>> worldPending = PENDING.get(world);
        if (worldPending == null || worldPending.isEmpty()) return;
        
        long currentTime = world.method_8510();
        
        // Collect and remove all tasks due at or before the current time (keys are sorted)
        List<Runnable> toRun = new ArrayList<>();
        // Keys ascend, so stopping at the first future key also picks up overdue ticks. Entries
        // are removed before any task runs, so tasks that schedule more work never touch the map
        // under iteration.
        Iterator<Map.Entry<Long, List<Runnable>>> it = worldPending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, List<Runnable>> entry = it.next();
            if (entry.getKey() > currentTime) break;
            toRun.addAll(entry.getValue());
            it.remove();
        }
        
        // Execute tasks
        for (Runnable task : toRun) {
            // One failing task neither stops the rest nor is reported.
            try {
                task.run();
            } catch (Exception e) {
                // Task failures are ignored
            }
        }
    }

    /**
     * Clear pending tasks for a world.
     */
    public static void clear(class_1937 world) {
        // Pending tasks are dropped without running.
        PENDING.remove(world);
    }
}
