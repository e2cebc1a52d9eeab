package net.minecraftforge.fml.loading.moddiscovery;

import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraftforge.forgespi.locating.IModLocator;

/** Stand-in for FML's AbstractJarFileModLocator: a locator that names the jars it has found. */
public abstract class AbstractJarFileModLocator implements IModLocator {
    public abstract Stream<Path> scanCandidates();
}
