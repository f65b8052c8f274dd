// Stand-in for FML's FMLClientSetupEvent: client setup on the mod bus; enqueued work runs on the main thread.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    // The host posts this event on its main thread, so enqueued work runs right away on that thread.
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // FML queues this work to run after the parallel dispatch of the event ends, and completes
        // the future only then.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
