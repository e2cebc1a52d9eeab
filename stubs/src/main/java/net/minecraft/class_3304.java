package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.stream.Stream;

/** Stand-in for Minecraft's ReloadableResourceManager, in Fabric's runtime names. */
public class class_3304 implements class_3300, AutoCloseable {
    private final class_3264 field_14294;
    private final List<class_3302> listeners = new ArrayList<>();
    private List<class_3262> packs = List.of();

    public class_3304(class_3264 type) {
        this.field_14294 = type;
    }

    public void registerReloadListener(class_3302 listener) {
        listeners.add(listener);
    }

    public class_4011 createReload(Executor prepareExecutor, Executor applyExecutor,
            CompletableFuture<class_3902> initial, List<class_3262> packs) {
        // Minecraft logs the names of the packs it is reloading at this point, while this stub
        // reloads silently.
        close();
        this.packs = List.copyOf(packs);
        return class_4014.method_40087(this, listeners, prepareExecutor, applyExecutor, initial, false);
    }

    @Override
    public Set<String> method_14487() {
        Set<String> namespaces = new TreeSet<>();
        packs.forEach(pack -> namespaces.addAll(pack.getNamespaces(field_14294)));
        return namespaces;
    }

    @Override
    public Stream<class_3262> listPacks() {
        return packs.stream();
    }

    @Override
    public void close() {
        packs.forEach(class_3262::close);
    }
}
