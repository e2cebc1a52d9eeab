/*
 * Adds to the caller's set the lowercased names of the directories directly under an assets
 * folder. The folder is either passed directly or resolved under a root path.
 */
package dev.jalravan.fastlate.common.platform;

import dev.jalravan.fastlate.common.Fastlate;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

public final class AssetNamespaces {
    private AssetNamespaces() {
    }

    public static void collect(Path root, Set<String> destination) {
        collectAssets(root.resolve("assets"), destination);
    }

    public static void collectAssets(Path assets, Set<String> destination) {
        // A missing path, or one that is not a directory, adds nothing.
        if (!Files.isDirectory(assets)) return;
        try (Stream<Path> children = Files.list(assets)) {
            children
                .filter(Files::isDirectory)
                .map(Path::getFileName)
                .map(Path::toString)
                .map(name -> name.toLowerCase(Locale.ROOT))
                .forEach(destination::add);
        } catch (IOException exception) {
            // A listing error is logged and swallowed. Names added before the failure stay in
            // destination.
            Fastlate.LOGGER.warn("Could not inspect asset namespaces in {}", assets, exception);
        }
    }
}
