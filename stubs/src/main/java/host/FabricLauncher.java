package host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

import org.spongepowered.asm.mixin.Mixins;

/**
 * Stand-in for Fabric Loader's launcher: loads the mods given to it (folders or jars with fabric.mod.json),
 * applies their mixins to the stand-in game, calls their client entry points, then has the game's client
 * reload its resources from the zip packs given.
 */
public final class FabricLauncher {
    private FabricLauncher() {
    }

    public static void main(String[] args) throws Exception {
        Host.startMixin();
        List<String> packs = new ArrayList<>();
        List<String> entrypoints = new ArrayList<>();
        for (String arg : args) {
            if (arg.endsWith(".zip")) {
                packs.add(arg);
                continue;
            }
            Path root = Host.addMod(Path.of(arg));
            JsonObject metadata;
            try (Reader reader = Files.newBufferedReader(root.resolve("fabric.mod.json"))) {
                metadata = new Gson().fromJson(reader, JsonObject.class);
            }
            String id = metadata.get("id").getAsString();
            FabricLoader.getInstance().addMod(new Mod(id, root));
            strings(metadata.getAsJsonArray("mixins")).forEach(Mixins::addConfiguration);
            JsonObject entrypointLists = metadata.getAsJsonObject("entrypoints");
            if (entrypointLists != null) entrypoints.addAll(strings(entrypointLists.getAsJsonArray("client")));
            System.out.println("Loaded Fabric mod " + id);
        }
        Host.enterDefaultPhase();
        for (String entrypoint : entrypoints) {
            ((ClientModInitializer) Class.forName(entrypoint, true, Host.LOADER).getConstructor().newInstance())
                    .onInitializeClient();
        }
        Host.runClient("net.minecraft.class_310", packs);
    }

    private static List<String> strings(JsonArray array) {
        List<String> strings = new ArrayList<>();
        if (array != null) array.forEach(element -> strings.add(element.getAsString()));
        return strings;
    }

    private record Mod(String id, Path root) implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public List<Path> getRootPaths() {
            return List.of(root);
        }
    }
}
