package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

/** Stand-in for Forge's IModFileInfo. */
public interface IModFileInfo {
    IModFile getFile();
}
