package net.minecraft;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Minecraft's client, in Fabric's runtime names: reloads client resources from the zip packs
 * given to it, with itself as the one language listener, and prints what it loaded.
 */
public final class class_310 implements class_3302 {
    private volatile class_1078 language;

    /**
     * Minecraft's client has no such main and is not a reload listener: its LanguageManager loads
     * the languages, and reload results are applied on the client thread rather than inline
     * through Runnable::run.
     */
    public static void main(String[] packFiles) throws IOException {
        class_310 client = new class_310();
        class_3304 resources = new class_3304(class_3264.field_14188);
        resources.registerReloadListener(client);
        List<class_3262> packs = new ArrayList<>();
        for (String file : packFiles) packs.add(new class_3258(Path.of(file)));
        ExecutorService workers = Executors.newFixedThreadPool(2);
        try {
            CompletableFuture<class_3902> initial = CompletableFuture.completedFuture(class_3902.INSTANCE);
            resources.createReload(workers, Runnable::run, initial, packs).method_18364().join();
        } finally {
            workers.shutdown();
        }
        System.out.println("Pack namespaces: " + resources.method_14487());
        System.out.println("Translations (en_us): " + new TreeMap<>(client.language.translations()));
        resources.close();
    }

    @Override
    public CompletableFuture<Void> method_25931(class_4045 barrier, class_3300 manager, class_3695 prepareProfiler,
            class_3695 applyProfiler, Executor prepareExecutor, Executor applyExecutor) {
        return CompletableFuture
                .supplyAsync(() -> class_1078.loadFrom(manager, List.of("en_us"), false), prepareExecutor)
                .thenCompose(barrier::wait)
                .thenAcceptAsync(loaded -> this.language = loaded, applyExecutor);
    }
}
