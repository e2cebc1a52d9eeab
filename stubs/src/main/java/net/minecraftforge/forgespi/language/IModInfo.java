package net.minecraftforge.forgespi.language;

/** Stand-in for Forge's IModInfo: one mod that a mod file declares. */
public interface IModInfo {
    String getModId();

    String getNamespace();
}
