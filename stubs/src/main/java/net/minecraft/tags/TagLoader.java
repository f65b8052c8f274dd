// Stand-in for Minecraft's TagLoader: reads data/<ns>/tags/<registry>/<name>.json from the class
// path (every copy, "replace" honoured, nested "#tags" and optional entries followed).
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ClasspathData;

public final class TagLoader {
    private static final Map<TagKey<?>, Set<ResourceLocation>> RESOLVED = new ConcurrentHashMap<>();

    private TagLoader() {
    }

    public static boolean contains(TagKey<?> tag, ResourceLocation id) {
        return entries(tag).contains(id);
    }

    public static Set<ResourceLocation> entries(TagKey<?> tag) {
        Set<ResourceLocation> cached = RESOLVED.get(tag);
        if (cached == null) {
            cached = Set.copyOf(resolve(tag.registry().location().getPath(), tag.location(), new HashSet<>()));
            RESOLVED.put(tag, cached);
        }
        return cached;
    }

    private static Set<ResourceLocation> resolve(String registry, ResourceLocation tag, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        if (!visiting.add(tag)) {
            return ids;
        }
        String file = "data/" + tag.getNamespace() + "/tags/" + registry + "/" + tag.getPath() + ".json";
        for (URL url : ClasspathData.files("data").getOrDefault(file, List.of())) {
            JsonObject json = ClasspathData.readJson(url).getAsJsonObject();
            if (json.has("replace") && json.get("replace").getAsBoolean()) {
                ids.clear();
            }
            for (JsonElement value : json.getAsJsonArray("values")) {
                // Object entries are read by id alone, and their "required" flag is ignored. No
                // entry is checked to exist, whereas the game reports tags whose required entries
                // are missing.
                String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                if (entry.startsWith("#")) {
                    ids.addAll(resolve(registry, ResourceLocation.parse(entry.substring(1)), visiting));
                } else {
                    ids.add(ResourceLocation.parse(entry));
                }
            }
        }
        return ids;
    }
}
