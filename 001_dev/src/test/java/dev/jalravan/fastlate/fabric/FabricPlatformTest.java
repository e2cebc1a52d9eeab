package dev.jalravan.fastlate.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.jalravan.fastlate.common.language.NamespaceFilter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The installed namespaces on Fabric, and the language filter through the helper that the Fabric jar names. */
class FabricPlatformTest {
    @BeforeAll
    static void installMods(@TempDir Path dir) throws IOException {
        Files.createDirectories(dir.resolve("alpha/assets/Beta"));
        Files.createDirectories(dir.resolve("gamma"));
        FabricLoader.getInstance().addMod(mod("alpha", dir.resolve("alpha")));
        FabricLoader.getInstance().addMod(mod("gamma", dir.resolve("gamma")));
    }

    @Test
    void installedNamespacesAreModIdsAssetFoldersAndVanilla() {
        assertEquals(Set.of("minecraft", "realms", "alpha", "beta", "gamma"),
                new FabricPlatformHelper().installedNamespaces());
    }

    @Test
    void filterKeepsInstalledNamespacesInInputOrder() {
        Set<String> installed = new LinkedHashSet<>(List.of("alpha", "minecraft"));
        assertSame(installed, NamespaceFilter.installedOnly(installed));
        Set<String> available = new LinkedHashSet<>(List.of("ghost", "gamma", "beta", "orphan", "minecraft"));
        assertEquals(List.of("gamma", "beta", "minecraft"), List.copyOf(NamespaceFilter.installedOnly(available)));
    }

    private static ModContainer mod(String id, Path root) {
        return new ModContainer() {
            @Override
            public ModMetadata getMetadata() {
                return () -> id;
            }

            @Override
            public List<Path> getRootPaths() {
                return List.of(root);
            }
        };
    }
}
