package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

/** Stand-in for Forge's IModFile: a mod's folder or jar. */
public interface IModFile {
    /** The path of a resource inside the mod file, whether or not it exists. */
    Path findResource(String... path);
}
