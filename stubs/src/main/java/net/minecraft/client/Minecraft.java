package net.minecraft.client;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Unit;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Stand-in for Minecraft's client, in Forge's runtime names: reloads client resources from the zip packs
 * given to it, with itself as the one language listener, and prints what it loaded.
 */
public final class Minecraft implements PreparableReloadListener {
    private volatile ClientLanguage language;

    /**
     * Minecraft's client has no such main and is not a reload listener: its LanguageManager loads
     * the languages, and reload results are applied on the client thread rather than inline
     * through Runnable::run as they are here.
     */
    public static void main(String[] packFiles) throws IOException {
        Minecraft client = new Minecraft();
        ReloadableResourceManager resources = new ReloadableResourceManager(PackType.CLIENT_RESOURCES);
        resources.registerReloadListener(client);
        List<PackResources> packs = new ArrayList<>();
        for (String file : packFiles) packs.add(new FilePackResources(Path.of(file)));
        ExecutorService workers = Executors.newFixedThreadPool(2);
        try {
            CompletableFuture<Unit> initial = CompletableFuture.completedFuture(Unit.INSTANCE);
            resources.createReload(workers, Runnable::run, initial, packs).m_7237_().join();
        } finally {
            workers.shutdown();
        }
        System.out.println("Pack namespaces: " + resources.m_7187_());
        System.out.println("Translations (en_us): " + new TreeMap<>(client.language.translations()));
        resources.close();
    }

    @Override
    public CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager,
            ProfilerFiller prepareProfiler, ProfilerFiller applyProfiler, Executor prepareExecutor, Executor applyExecutor) {
        return CompletableFuture
                .supplyAsync(() -> ClientLanguage.loadFrom(manager, List.of("en_us"), false), prepareExecutor)
                .thenCompose(barrier::wait)
                .thenAcceptAsync(loaded -> this.language = loaded, applyExecutor);
    }
}
