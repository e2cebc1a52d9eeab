package dev.jalravan.fastlate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in host as the README does, on each loader, with the example mod and pack. */
class StartIT {
    private static String fabric;
    private static String fabricWithoutDiagnostics;
    private static String forge;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        Path example = Path.of("../example/pack");
        Path pack = dir.resolve("pack.zip");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(pack));
                Stream<Path> files = Files.walk(example)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                zip.putNextEntry(new ZipEntry(example.relativize(file).toString()));
                Files.copy(file, zip);
            }
        }
        fabric = start("", "fabric", "../001_dev/target/fastlate-fabric.jar", pack);
        fabricWithoutDiagnostics = start("-Dfastlate.diagnostics=false", "fabric",
                "../001_dev/target/fastlate-fabric.jar", pack);
        forge = start("", "forge", "target/fastlate-container.jar", pack);
    }

    private static String start(String javaOptions, String loader, String mod, Path pack) throws Exception {
        ProcessBuilder builder = new ProcessBuilder("bash", "../stubs/start", loader, mod, "../example/alpha",
                pack.toString()).redirectErrorStream(true);
        builder.environment().put("JAVA_OPTS", javaOptions);
        Process process = builder.start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    @Test
    void fabricStartsTheModOnce() {
        assertEquals(1, fabric.split("Initializing fastlate on Fabric", -1).length - 1, fabric);
    }

    @Test
    void forgeFindsTheModThroughTheContainerAndStartsItOnce() {
        String bridges = "dev.fentanix.chaosmerge.generated.fastlate.ChaosMerge";
        assertTrue(forge.contains("Transformation service: " + bridges + "TransformationBridge"), forge);
        assertTrue(forge.contains("Mod locator: " + bridges + "ForgeModLocatorBridge"), forge);
        assertTrue(forge.contains("Loaded Forge mods [fastlate]"), forge);
        assertEquals(1, forge.split("Initializing fastlate on Forge", -1).length - 1, forge);
    }

    @Test
    void packLookupsGoThroughTheIndexWithTheZipsAnswers() {
        for (String output : List.of(fabric, forge)) {
            assertTrue(output.contains("ZIP index ready: pack=pack.zip, entries=6"), output);
            assertTrue(output.contains("Pack namespaces: [alpha, ghost, minecraft]"), output);
        }
    }

    @Test
    void languageLoadingSkipsNamespacesThatNoModOwns() {
        for (String output : List.of(fabric, fabricWithoutDiagnostics, forge)) {
            assertTrue(output.contains(
                    "Translations (en_us): {alpha.greeting=Hello from alpha, block.minecraft.stone=Stone}"), output);
        }
        assertTrue(fabric.contains("Language namespaces: available=3, kept=2, skipped=1"), fabric);
        assertTrue(forge.contains("Language namespaces: available=3, kept=2, skipped=1"), forge);
    }

    @Test
    void clientReloadLogsTheTimingReport() {
        for (String output : List.of(fabric, forge)) {
            for (String line : List.of("START resource reload", "END status=OK", "SETUP ", "PREPARE tasks ",
                    "APPLY tasks ", "LISTENER elapsed incl. waits ", "ZIP pack.zip getNamespaces ",
                    "ZIP pack.zip listResources ")) {
                assertTrue(output.contains("[Fastlate timing #1] " + line), line + "\n" + output);
            }
        }
        assertFalse(fabricWithoutDiagnostics.contains("[Fastlate timing"), fabricWithoutDiagnostics);
    }
}
