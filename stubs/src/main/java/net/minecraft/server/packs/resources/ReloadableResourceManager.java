package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.stream.Stream;

import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.util.Unit;

/** Stand-in for Minecraft's ReloadableResourceManager, in Forge's runtime names. */
public class ReloadableResourceManager implements ResourceManager, AutoCloseable {
    private final PackType f_203817_;
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private List<PackResources> packs = List.of();

    public ReloadableResourceManager(PackType type) {
        this.f_203817_ = type;
    }

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    public ReloadInstance createReload(Executor prepareExecutor, Executor applyExecutor,
            CompletableFuture<Unit> initial, List<PackResources> packs) {
        // Minecraft logs the names of the packs it is reloading at this point, while this stub
        // reloads silently.
        close();
        this.packs = List.copyOf(packs);
        return SimpleReloadInstance.m_203834_(this, listeners, prepareExecutor, applyExecutor, initial, false);
    }

    @Override
    public Set<String> m_7187_() {
        Set<String> namespaces = new TreeSet<>();
        packs.forEach(pack -> namespaces.addAll(pack.getNamespaces(f_203817_)));
        return namespaces;
    }

    @Override
    public Stream<PackResources> listPacks() {
        return packs.stream();
    }

    @Override
    public void close() {
        packs.forEach(PackResources::close);
    }
}
