package net.minecraftforge.forgespi.locating;

import java.util.Map;

/** Stand-in for Forge's IModLocator: a service that finds mod files for the loader. */
public interface IModLocator {
    String name();

    void initArguments(Map<String, ?> arguments);
}
