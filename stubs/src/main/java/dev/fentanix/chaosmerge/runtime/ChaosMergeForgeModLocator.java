package dev.fentanix.chaosmerge.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.moddiscovery.AbstractJarFileModLocator;

/**
 * Stand-in for the ChaosMerge runtime's Forge mod locator, which the container's bridge loads from its
 * bootstrap.jar: it names the mod jars that the container carries under META-INF/chaosmerge/mods/,
 * extracted to a temporary folder.
 */
public final class ChaosMergeForgeModLocator extends AbstractJarFileModLocator {
    private static final String MODS = "META-INF/chaosmerge/mods/";

    @Override
    public String name() {
        return "chaosmerge";
    }

    @Override
    public void initArguments(Map<String, ?> arguments) {
    }

    @Override
    public Stream<Path> scanCandidates() {
        // The container is the jar that holds this runtime's bootstrap.jar, seen through the bridge's loader.
        URL runtime = getClass().getClassLoader().getParent().getResource("META-INF/chaosmerge/bootstrap.jar");
        try {
            JarURLConnection connection = (JarURLConnection) runtime.openConnection();
            connection.setUseCaches(false);
            Path folder = Files.createTempDirectory("chaosmerge");
            folder.toFile().deleteOnExit();
            List<Path> mods = new ArrayList<>();
            try (JarFile container = connection.getJarFile()) {
                for (JarEntry entry : Collections.list(container.entries())) {
                    if (!entry.getName().startsWith(MODS) || !entry.getName().endsWith(".jar")) continue;
                    Path mod = folder.resolve(entry.getName().substring(entry.getName().lastIndexOf('/') + 1));
                    try (InputStream in = container.getInputStream(entry)) {
                        Files.copy(in, mod);
                    }
                    mod.toFile().deleteOnExit();
                    mods.add(mod);
                }
            }
            return mods.stream();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
