package cpw.mods.modlauncher.api;

import java.util.List;
import java.util.Set;

/** Stand-in for ModLauncher's ITransformationService: a service that the launcher loads and calls in turn. */
public interface ITransformationService {
    String name();

    void initialize(IEnvironment environment);

    void onLoad(IEnvironment environment, Set<String> otherServices) throws IncompatibleEnvironmentException;

    List<Resource> beginScanning(IEnvironment environment);

    List<? extends ITransformer<?>> transformers();

    /** Jars that a service hands to the launcher while it scans. */
    interface Resource {
    }
}
