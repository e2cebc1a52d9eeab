/*
 * Builds once and caches the namespaces seen under Fabric. These are the two base namespaces,
 * every mod id, and the asset folder names found under each root path of each mod.
 */
package dev.jalravan.fastlate.fabric;

import dev.jalravan.fastlate.common.platform.AssetNamespaces;
import dev.jalravan.fastlate.common.platform.services.PlatformHelper;

import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricPlatformHelper implements PlatformHelper {
    /**
     * The field is volatile so another thread reading it sees the fully built set published by the
     * lazy initialization.
     */
    private volatile Set<String> installedNamespaces;

    @Override
    public String platformName() {
        return "Fabric";
    }

    @Override
    public Set<String> installedNamespaces() {
        Set<String> result = installedNamespaces;
        if (result != null) return result;
        synchronized (this) {
            result = installedNamespaces;
            // The second check under the lock stops two threads from both building the set.
            if (result != null) return result;
            LinkedHashSet<String> namespaces = new LinkedHashSet<>();
            namespaces.add("minecraft");
            namespaces.add("realms");
            FabricLoader.getInstance().getAllMods().forEach(mod -> {
                namespaces.add(mod.getMetadata().getId());
                mod.getRootPaths().forEach(root -> AssetNamespaces.collect(root, namespaces));
            });
            // Set.copyOf gives an immutable set but does not keep the insertion order of the
            // LinkedHashSet.
            result = Set.copyOf(namespaces);
            installedNamespaces = result;
            return result;
        }
    }
}
