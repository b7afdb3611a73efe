package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Fabric Loader. It reads every fabric.mod.json on the class path, calls the client
 * entrypoints in order and keeps the others (modmenu) for whoever asks. The game dir is the
 * system property standin.gameDir (default: the working directory); optional mods that exist
 * only as tiny stand-ins count as loaded when standin.optionalMods lists their ids.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, JsonObject> mods = new LinkedHashMap<>();
    private final Map<String, List<Object>> entrypoints = new HashMap<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty("standin.gameDir", ".")).toAbsolutePath();
    }

    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id)
                || Arrays.asList(System.getProperty("standin.optionalMods", "").split(",")).contains(id);
    }

    /** The entrypoints of one kind, in the order the mods list them. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        return (List<T>) entrypoints.getOrDefault(key, List.of());
    }

    /** Host: reads the mod files, instantiates every entrypoint and runs the client ones. */
    public void startClient() {
        try {
            for (JsonObject mod : readMods(FabricLoader.class.getClassLoader())) mods.put(mod.get("id").getAsString(), mod);
            for (JsonObject mod : mods.values()) {
                if (!mod.has("entrypoints")) continue;
                for (Map.Entry<String, JsonElement> kind : mod.getAsJsonObject("entrypoints").entrySet()) {
                    for (JsonElement name : kind.getValue().getAsJsonArray()) {
                        Object entrypoint = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
                        entrypoints.computeIfAbsent(kind.getKey(), k -> new ArrayList<>()).add(entrypoint);
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("loading mods", e);
        }
        getEntrypoints("client", net.fabricmc.api.ClientModInitializer.class).forEach(net.fabricmc.api.ClientModInitializer::onInitializeClient);
    }

    /** Host: the mixin configs every mod file lists. */
    public static List<String> mixinConfigs(ClassLoader loader) throws IOException {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : readMods(loader)) {
            if (mod.has("mixins")) mod.getAsJsonArray("mixins").forEach(e -> configs.add(e.getAsString()));
        }
        return configs;
    }

    private static List<JsonObject> readMods(ClassLoader loader) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        Enumeration<URL> files = loader.getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            try (InputStream in = files.nextElement().openStream()) {
                found.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            }
        }
        return found;
    }
}
