/*
 * ModLauncher transformation service that forwards initialization, loading, scanning and
 * transformer lookup to an implementation loaded from the embedded runtime. Only the name is
 * answered locally, from this bridge's class name.
 */
package dev.fentanix.chaosmerge.generated.fastlate;

import cpw.mods.modlauncher.api.IEnvironment;
import cpw.mods.modlauncher.api.ITransformationService;
import cpw.mods.modlauncher.api.ITransformer;
import cpw.mods.modlauncher.api.IncompatibleEnvironmentException;

import java.util.List;
import java.util.Set;

public final class ChaosMergeTransformationBridge implements ITransformationService {
    /**
     * Built at construction, so a runtime that cannot be loaded stops the service from being
     * created at all.
     */
    private final ITransformationService delegate = ChaosMergeBridgeRuntime.load(
        ITransformationService.class,
        "dev.fentanix.chaosmerge.runtime.ChaosMergeTransformationService"
    );

    @Override
    public String name() {
        return getClass().getName();
    }

    @Override
    public void initialize(IEnvironment environment) {
        delegate.initialize(environment);
    }

    @Override
    public void onLoad(IEnvironment environment, Set<String> otherServices)
        throws IncompatibleEnvironmentException {
        // IncompatibleEnvironmentException from the delegate passes through unchanged.
        delegate.onLoad(environment, otherServices);
    }

    @Override
    public List<Resource> beginScanning(IEnvironment environment) {
        return delegate.beginScanning(environment);
    }

    @Override
    public List<? extends ITransformer<?>> transformers() {
        return delegate.transformers();
    }
}
