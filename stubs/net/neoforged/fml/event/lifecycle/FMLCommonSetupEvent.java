// Stand-in for FML's FMLCommonSetupEvent: posted on the mod bus after registration; queued work runs when the loader says so.
package net.neoforged.fml.event.lifecycle;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new CopyOnWriteArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        work.add(task);
        // Completed before the task runs, unlike FML's future.
        return CompletableFuture.completedFuture(null);
    }

    /** Runs the queued work (the loader does this on the main thread after the event). */
    public void runQueuedWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
