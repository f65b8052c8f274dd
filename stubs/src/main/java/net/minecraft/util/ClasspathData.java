// Host helper for the stand-ins (no Minecraft counterpart): finds the data and asset files that
// the game would load from its resource packs, here every copy on the class path.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ClasspathData {
    private static final Map<String, Map<String, List<URL>>> BY_ROOT = new LinkedHashMap<>();

    private ClasspathData() {
    }

    /** All files below the given top folder ("data" or "assets"): relative path to every copy. */
    public static synchronized Map<String, List<URL>> files(String root) {
        return BY_ROOT.computeIfAbsent(root, ClasspathData::scan);
    }

    public static JsonElement readJson(URL url) {
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException failed) {
            throw new UncheckedIOException("Cannot read " + url, failed);
        }
    }

    private static Map<String, List<URL>> scan(String root) {
        Set<String> bases = new LinkedHashSet<>();
        try {
            Enumeration<URL> found = ClasspathData.class.getClassLoader().getResources(root);
            while (found.hasMoreElements()) {
                bases.add(found.nextElement().toString());
            }
        } catch (IOException ignored) {
            // fall back to the class path entries below
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            File file = new File(entry);
            try {
                if (file.isDirectory() && new File(file, root).isDirectory()) {
                    bases.add(new File(file, root).toURI().toURL().toString());
                } else if (file.isFile() && entry.endsWith(".jar")) {
                    bases.add("jar:" + file.toURI().toURL() + "!/" + root);
                }
            } catch (IOException ignored) {
                // not a usable class path entry
            }
        }
        Map<String, List<URL>> files = new LinkedHashMap<>();
        Set<String> seen = new LinkedHashSet<>();
        for (String base : bases) {
            try {
                if (base.startsWith("file:")) {
                    Path dir = Paths.get(URI.create(base));
                    try (Stream<Path> walk = Files.walk(dir)) {
                        for (Path path : walk.filter(Files::isRegularFile).toList()) {
                            String relative = root + "/" + dir.relativize(path).toString().replace(File.separatorChar, '/');
                            addFile(files, seen, relative, path.toUri().toURL());
                        }
                    }
                } else if (base.startsWith("jar:")) {
                    String prefix = base.substring(0, base.indexOf("!/") + 2);
                    JarFile jar = ((JarURLConnection) URI.create(prefix).toURL().openConnection()).getJarFile();
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        JarEntry entry = entries.nextElement();
                        if (!entry.isDirectory() && entry.getName().startsWith(root + "/")) {
                            addFile(files, seen, entry.getName(), URI.create(prefix + entry.getName()).toURL());
                        }
                    }
                }
            } catch (IOException | RuntimeException unreadable) {
                // a location that cannot be listed holds no data for the game
            }
        }
        return files;
    }

    private static void addFile(Map<String, List<URL>> files, Set<String> seen, String relative, URL url) {
        if (seen.add(url.toString())) {
            files.computeIfAbsent(relative, key -> new ArrayList<>()).add(url);
        }
    }
}
