package net.fabricmc.loader.api;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Fabric Loader's FabricLoader: the mods that the host has loaded. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final List<ModContainer> mods = new CopyOnWriteArrayList<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Collection<ModContainer> getAllMods() {
        return List.copyOf(mods);
    }

    /** The host's part: records a mod that it has loaded. */
    public void addMod(ModContainer mod) {
        mods.add(mod);
    }
}
