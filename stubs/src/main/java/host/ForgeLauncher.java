package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.forgespi.language.IModInfo;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Stand-in for Forge's launcher (ModLauncher with FML): loads the mods given to it (folders or jars with
 * META-INF/mods.toml), adds the mixin configs that their manifests name, constructs each @Mod class, then
 * has the game's client reload its resources from the zip packs given.
 */
public final class ForgeLauncher {
    private static final String MOD = Type.getDescriptor(Mod.class);

    private ForgeLauncher() {
    }

    public static void main(String[] args) throws Exception {
        Host.startMixin();
        List<Path> mods = new ArrayList<>();
        List<String> packs = new ArrayList<>();
        for (String arg : args) {
            if (arg.endsWith(".zip")) packs.add(arg);
            else mods.add(Path.of(arg));
        }
        List<String> modClasses = new ArrayList<>();
        for (Path mod : mods) {
            Path root = Host.addMod(mod);
            List<Config> declared = TomlFormat.instance().createParser()
                    .parse(Files.readString(root.resolve("META-INF/mods.toml"))).get("mods");
            List<String> ids = declared.stream().map(config -> config.<String>get("modId")).toList();
            ModList.get().add(() -> path -> root.resolve(String.join("/", path)),
                    ids.stream().<IModInfo>map(ModInfo::new).toList());
            Path manifest = root.resolve("META-INF/MANIFEST.MF");
            if (Files.exists(manifest)) {
                try (InputStream in = Files.newInputStream(manifest)) {
                    String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                    if (configs != null) {
                        Stream.of(configs.split(",")).map(String::trim).forEach(Mixins::addConfiguration);
                    }
                }
            }
            // Read with ASM: Mixin refuses to have a mixin class loaded.
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(file -> file.toString().endsWith(".class")).toList()) {
                    ClassNode node = new ClassNode();
                    new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                    for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of()
                            : node.visibleAnnotations) {
                        if (annotation.desc.equals(MOD) && ids.contains(annotation.values.get(1))) {
                            modClasses.add(node.name.replace('/', '.'));
                        }
                    }
                }
            }
            System.out.println("Loaded Forge mods " + ids);
        }
        Host.enterDefaultPhase();
        for (String modClass : modClasses) Class.forName(modClass, true, Host.LOADER).getConstructor().newInstance();
        Host.runClient("net.minecraft.client.Minecraft", packs);
    }

    private record ModInfo(String modId) implements IModInfo {
        @Override
        public String getModId() {
            return modId;
        }

        @Override
        public String getNamespace() {
            return modId;
        }
    }
}
