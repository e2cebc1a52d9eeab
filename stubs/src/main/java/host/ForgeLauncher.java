package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import cpw.mods.modlauncher.api.IEnvironment;
import cpw.mods.modlauncher.api.ITransformationService;

import java.io.InputStream;
import java.lang.module.ModuleFinder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.moddiscovery.AbstractJarFileModLocator;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModLocator;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Stand-in for Forge's launcher (ModLauncher with FML): resolves each container given to it (a jar with
 * module-info.class) as a module layer over the loader's modules and takes the mods that its services
 * locate; loads the mods (folders or jars with META-INF/mods.toml), adds the mixin configs that their
 * manifests name, constructs each @Mod class, then has the game's client reload its resources from the zip
 * packs given.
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
            else if (isContainer(Path.of(arg))) mods.addAll(locate(Path.of(arg)));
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

    private static boolean isContainer(Path jar) throws Exception {
        if (!jar.toString().endsWith(".jar")) return false;
        try (JarFile file = new JarFile(jar.toFile())) {
            return file.getEntry("module-info.class") != null;
        }
    }

    /** Calls the container's transformation services, then gives the mod jars that its locators find. */
    private static List<Path> locate(Path container) throws Exception {
        ModuleFinder finder = ModuleFinder.of(container);
        Set<String> roots = finder.findAll().stream().map(module -> module.descriptor().name())
                .collect(Collectors.toSet());
        ModuleLayer boot = ModuleLayer.boot();
        ModuleLayer layer = boot.defineModulesWithOneLoader(
                boot.configuration().resolve(finder, ModuleFinder.of(), roots), ClassLoader.getSystemClassLoader());
        IEnvironment environment = new IEnvironment() {
        };
        for (ITransformationService service : services(layer, ITransformationService.class)) {
            System.out.println("Transformation service: " + service.name());
            service.onLoad(environment, Set.of());
            service.initialize(environment);
            service.beginScanning(environment);
            service.transformers();
        }
        List<Path> found = new ArrayList<>();
        for (IModLocator locator : services(layer, IModLocator.class)) {
            System.out.println("Mod locator: " + locator.name());
            locator.initArguments(Map.of());
            if (locator instanceof AbstractJarFileModLocator jars) jars.scanCandidates().forEach(found::add);
        }
        return found;
    }

    /** The providers in the container's own layer; those of the layers below belong to others. */
    private static <S> List<S> services(ModuleLayer layer, Class<S> type) {
        return ServiceLoader.load(layer, type).stream()
                .filter(provider -> provider.type().getModule().getLayer() == layer)
                .map(ServiceLoader.Provider::get).toList();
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
