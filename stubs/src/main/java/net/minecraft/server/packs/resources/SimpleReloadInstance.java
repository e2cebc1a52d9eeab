package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.util.Unit;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Stand-in for Minecraft's SimpleReloadInstance, in Forge's runtime names: runs every listener, each
 * waiting at the barrier until all have prepared, and is done when all are.
 */
public final class SimpleReloadInstance {
    private SimpleReloadInstance() {
    }

    public static ReloadInstance m_203834_(ResourceManager manager, List<PreparableReloadListener> listeners,
            Executor prepareExecutor, Executor applyExecutor, CompletableFuture<Unit> initial, boolean profiled) {
        CompletableFuture<Void> allPrepared = new CompletableFuture<>();
        AtomicInteger preparing = new AtomicInteger(listeners.size());
        PreparableReloadListener.PreparationBarrier barrier = new PreparableReloadListener.PreparationBarrier() {
            @Override
            public <T> CompletableFuture<T> wait(T prepared) {
                if (preparing.decrementAndGet() == 0) allPrepared.complete(null);
                return allPrepared.thenApply(ignored -> prepared);
            }
        };
        CompletableFuture<Void> done = CompletableFuture.allOf(listeners.stream()
                .map(listener -> initial.thenCompose(ignored -> listener.m_5540_(barrier, manager,
                                ProfilerFiller.INACTIVE, ProfilerFiller.INACTIVE, prepareExecutor, applyExecutor))
                        // A listener that fails releases the others from the barrier.
                        .whenComplete((ignored, error) -> {
                            if (error != null) allPrepared.completeExceptionally(error);
                        }))
                .toArray(CompletableFuture[]::new));
        return () -> done;
    }
}
