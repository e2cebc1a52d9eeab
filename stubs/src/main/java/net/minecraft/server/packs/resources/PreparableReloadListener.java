package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

/** Stand-in for Minecraft's PreparableReloadListener, in Forge's runtime names. */
@FunctionalInterface
public interface PreparableReloadListener {
    CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager,
            ProfilerFiller prepareProfiler, ProfilerFiller applyProfiler, Executor prepareExecutor, Executor applyExecutor);

    default String m_7812_() {
        return getClass().getSimpleName();
    }

    /** Holds each listener's prepared result until every listener has prepared. */
    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T prepared);
    }
}
