package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the language table: every assets/NAMESPACE/lang/en_us.json on the class path. */
public final class Language {
    private static final Map<String, String> TEXT = new HashMap<>();

    private Language() {
    }

    /** Loads the en_us file of each namespace; later files add to earlier ones. */
    public static void load(Iterable<String> namespaces) {
        for (String namespace : namespaces) {
            try {
                Enumeration<URL> files = Language.class.getClassLoader()
                        .getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        json.entrySet().forEach(e -> TEXT.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (IOException e) {
                // Any read failure stops all loading with an exception here; Minecraft's client
                // language logs a failed file and goes on with the rest.
                throw new IllegalStateException("lang file of " + namespace, e);
            }
        }
    }

    /** Loads every namespace found under assets/ in the class path's folders and jars. */
    public static void loadAll() {
        java.util.Set<String> namespaces = new java.util.TreeSet<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    try (var list = java.nio.file.Files.list(java.nio.file.Path.of(root.toURI()))) {
                        list.forEach(p -> namespaces.add(p.getFileName().toString()));
                    }
                } else if (root.getProtocol().equals("jar")) {
                    String jar = root.getPath().substring(5, root.getPath().indexOf('!'));
                    try (var file = new java.util.jar.JarFile(java.net.URLDecoder.decode(jar, StandardCharsets.UTF_8))) {
                        file.stream().map(e -> e.getName().split("/")).filter(p -> p.length > 2 && p[0].equals("assets"))
                                .forEach(p -> namespaces.add(p[1]));
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("listing assets", e);
        }
        load(namespaces);
    }

    /** The text for key, or the key itself when no file names it. */
    public static String getOrDefault(String key) {
        return TEXT.getOrDefault(key, key);
    }
}
