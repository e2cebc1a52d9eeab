package dev.jalravan.fastlate.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForgePlatformHelperTest {
    @Test
    void installedNamespacesAreModIdsNamespacesAssetFoldersAndVanilla(@TempDir Path dir) throws IOException {
        Files.createDirectories(dir.resolve("alpha/assets/Beta"));
        for (String id : List.of("alpha", "gamma")) {
            ModList.get().add(() -> path -> dir.resolve(id).resolve(String.join("/", path)),
                    List.of(mod(id, id.equals("alpha") ? "alphans" : id)));
        }
        assertEquals(Set.of("minecraft", "realms", "alpha", "alphans", "beta", "gamma"),
                new ForgePlatformHelper().installedNamespaces());
    }

    private static IModInfo mod(String modId, String namespace) {
        return new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public String getNamespace() {
                return namespace;
            }
        };
    }
}
