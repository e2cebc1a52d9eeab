package net.minecraft;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Minecraft's SimpleReloadInstance, in Fabric's runtime names: runs every listener, each
 * waiting at the barrier until all have prepared, and is done when all are.
 */
public final class class_4014 {
    private class_4014() {
    }

    public static class_4011 method_40087(class_3300 manager, List<class_3302> listeners,
            Executor prepareExecutor, Executor applyExecutor, CompletableFuture<class_3902> initial, boolean profiled) {
        CompletableFuture<Void> allPrepared = new CompletableFuture<>();
        AtomicInteger preparing = new AtomicInteger(listeners.size());
        class_3302.class_4045 barrier = new class_3302.class_4045() {
            @Override
            public <T> CompletableFuture<T> wait(T prepared) {
                if (preparing.decrementAndGet() == 0) allPrepared.complete(null);
                return allPrepared.thenApply(ignored -> prepared);
            }
        };
        CompletableFuture<Void> done = CompletableFuture.allOf(listeners.stream()
                .map(listener -> initial.thenCompose(ignored -> listener.method_25931(barrier, manager,
                                class_3695.INACTIVE, class_3695.INACTIVE, prepareExecutor, applyExecutor))
                        // A listener that fails releases the others from the barrier.
                        .whenComplete((ignored, error) -> {
                            if (error != null) allPrepared.completeExceptionally(error);
                        }))
                .toArray(CompletableFuture[]::new));
        return () -> done;
    }
}
