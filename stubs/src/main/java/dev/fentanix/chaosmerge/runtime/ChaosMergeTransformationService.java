package dev.fentanix.chaosmerge.runtime;

import cpw.mods.modlauncher.api.IEnvironment;
import cpw.mods.modlauncher.api.ITransformationService;
import cpw.mods.modlauncher.api.ITransformer;

import java.util.List;
import java.util.Set;

/**
 * Stand-in for the ChaosMerge runtime's transformation service, which the container's bridge loads from
 * its bootstrap.jar: it accepts any environment and adds no jars and no transformers.
 */
public final class ChaosMergeTransformationService implements ITransformationService {
    @Override
    public String name() {
        return "chaosmerge";
    }

    @Override
    public void initialize(IEnvironment environment) {
    }

    @Override
    public void onLoad(IEnvironment environment, Set<String> otherServices) {
    }

    @Override
    public List<Resource> beginScanning(IEnvironment environment) {
        return List.of();
    }

    @Override
    public List<? extends ITransformer<?>> transformers() {
        return List.of();
    }
}
