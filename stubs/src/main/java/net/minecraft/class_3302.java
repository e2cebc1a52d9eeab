package net.minecraft;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/** Stand-in for Minecraft's PreparableReloadListener, in Fabric's runtime names. */
@FunctionalInterface
public interface class_3302 {
    CompletableFuture<Void> method_25931(class_4045 barrier, class_3300 manager, class_3695 prepareProfiler,
            class_3695 applyProfiler, Executor prepareExecutor, Executor applyExecutor);

    default String method_22322() {
        return getClass().getSimpleName();
    }

    /** Holds each listener's prepared result until every listener has prepared. */
    interface class_4045 {
        <T> CompletableFuture<T> wait(T prepared);
    }
}
