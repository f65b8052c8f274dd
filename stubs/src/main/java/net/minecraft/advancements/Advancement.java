// Stand-in for Minecraft's Advancement: its parent, criteria (name to trigger id) and requirements,
// read from the data pack JSON.
package net.minecraft.advancements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public record Advancement(Optional<ResourceLocation> parent, Map<String, ResourceLocation> criteria,
                          AdvancementRequirements requirements) {
    public static Advancement fromJson(JsonObject json) {
        Optional<ResourceLocation> parent = json.has("parent")
                ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString())) : Optional.empty();
        Map<String, ResourceLocation> criteria = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("criteria").entrySet()) {
            criteria.put(entry.getKey(), ResourceLocation.parse(entry.getValue().getAsJsonObject().get("trigger").getAsString()));
        }
        AdvancementRequirements requirements = AdvancementRequirements.allOf(criteria.keySet());
        if (json.has("requirements")) {
            List<List<String>> groups = new ArrayList<>();
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                groups.add(group.getAsJsonArray().asList().stream().map(JsonElement::getAsString).toList());
            }
            // Group names are not checked against the criteria here, while Minecraft rejects
            // requirements that name an unknown criterion or leave one out.
            requirements = new AdvancementRequirements(groups);
        }
        return new Advancement(parent, Map.copyOf(criteria), requirements);
    }
}
