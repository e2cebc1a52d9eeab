/*
 * Builds once and caches the namespaces seen under Forge. These are the two base namespaces, each
 * mod's id and namespace, and the asset folder names inside every mod file. A volatile field with
 * a checked lock gives lazy, one-time construction.
 */
package dev.jalravan.fastlate.forge;

import dev.jalravan.fastlate.common.platform.AssetNamespaces;
import dev.jalravan.fastlate.common.platform.services.PlatformHelper;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraftforge.fml.ModList;

public final class ForgePlatformHelper implements PlatformHelper {
    private volatile Set<String> installedNamespaces;

    @Override
    public String platformName() {
        return "Forge";
    }

    @Override
    public Set<String> installedNamespaces() {
        Set<String> result = installedNamespaces;
        if (result != null) return result;
        synchronized (this) {
            result = installedNamespaces;
            // A recheck under the lock stops a second thread from rebuilding after the first has
            // published.
            if (result != null) return result;
            LinkedHashSet<String> namespaces = new LinkedHashSet<>();
            namespaces.add("minecraft");
            namespaces.add("realms");
            ModList.get().getMods().forEach(mod -> {
                namespaces.add(mod.getModId());
                // When a mod's namespace equals its id, the set keeps one copy.
                namespaces.add(mod.getNamespace());
            });
            // Each mod file's assets folder is passed to collectAssets, which adds nothing if that
            // folder is not a directory.
            ModList.get().getModFiles().forEach(file -> AssetNamespaces.collectAssets(
                file.getFile().findResource("assets"),
                namespaces
            ));
            result = Set.copyOf(namespaces);
            installedNamespaces = result;
            return result;
        }
    }
}
