/*
 * Forge mod locator that forwards candidate scanning and argument setup to an implementation
 * loaded from the embedded runtime, while reporting its own class name as the locator name.
 */
package dev.fentanix.chaosmerge.generated.fastlate;

import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.moddiscovery.AbstractJarFileModLocator;

public final class ChaosMergeForgeModLocatorBridge extends AbstractJarFileModLocator {
    /**
     * The delegate is created when the bridge is constructed, so a load failure makes construction
     * throw IllegalStateException.
     */
    private final AbstractJarFileModLocator delegate = ChaosMergeBridgeRuntime.load(
        AbstractJarFileModLocator.class,
        "dev.fentanix.chaosmerge.runtime.ChaosMergeForgeModLocator"
    );

    @Override
    public Stream<Path> scanCandidates() {
        return delegate.scanCandidates();
    }

    @Override
    public String name() {
        return getClass().getName();
    }

    @Override
    public void initArguments(Map<String, ?> arguments) {
        delegate.initArguments(arguments);
    }

    @Override
    public String toString() {
        return "Embedded ChaosMerge Forge bridge";
    }
}
