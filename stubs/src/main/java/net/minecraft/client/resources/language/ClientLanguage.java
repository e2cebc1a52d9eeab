package net.minecraft.client.resources.language;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

/** Stand-in for Minecraft's ClientLanguage, in Forge's runtime names: the translations of the chosen languages. */
public final class ClientLanguage {
    private final Map<String, String> translations;

    private ClientLanguage(Map<String, String> translations) {
        this.translations = translations;
    }

    /** Reads lang/&lt;code&gt;.json of each namespace that the manager gives, from every pack. */
    public static ClientLanguage loadFrom(ResourceManager manager, List<String> codes, boolean rightToLeft) {
        Map<String, String> translations = new HashMap<>();
        for (String namespace : manager.m_7187_()) {
            manager.listPacks().forEach(pack -> pack.listResources(PackType.CLIENT_RESOURCES, namespace, "lang",
                    (path, resource) -> {
                        if (codes.stream().map(code -> "lang/" + code + ".json").noneMatch(path::equals)) return;
                        try (Reader reader = new InputStreamReader(resource.call(), StandardCharsets.UTF_8)) {
                            new Gson().fromJson(reader, JsonObject.class).entrySet()
                                    .forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
                        } catch (Exception exception) {
                            // A lang file that cannot be read fails the whole load here, while
                            // Minecraft logs a warning and skips it.
                            throw new IllegalStateException("Cannot read " + namespace + ":" + path, exception);
                        }
                    }));
        }
        return new ClientLanguage(translations);
    }

    public Map<String, String> translations() {
        return translations;
    }
}
