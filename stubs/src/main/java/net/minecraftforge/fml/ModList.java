package net.minecraftforge.fml;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

/** Stand-in for Forge's ModList: the mods and mod files that the host has loaded. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<IModInfo> mods = new CopyOnWriteArrayList<>();
    private final List<IModFileInfo> modFiles = new CopyOnWriteArrayList<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public List<IModInfo> getMods() {
        return List.copyOf(mods);
    }

    public List<IModFileInfo> getModFiles() {
        return List.copyOf(modFiles);
    }

    /** The host's part: records a mod file that it has loaded and the mods that the file declares. */
    public void add(IModFileInfo modFile, List<IModInfo> declared) {
        modFiles.add(modFile);
        mods.addAll(declared);
    }
}
