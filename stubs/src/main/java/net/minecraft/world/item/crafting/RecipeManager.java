// Stand-in for Minecraft's RecipeManager: the recipes in data/<ns>/recipe/ on the class path
// by id (shapeless crafting recipes with their result; other kinds are skipped), read on first use.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ClasspathData;
import net.minecraft.world.item.ItemStack;
import org.slf4j.Logger;

public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Pattern RECIPE_FILE = Pattern.compile("data/([^/]+)/recipe/(.+)\\.json");

    private final HolderLookup.Provider registries;
    private Map<ResourceLocation, RecipeHolder<?>> byName;

    public RecipeManager(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(recipes().get(id));
    }

    private synchronized Map<ResourceLocation, RecipeHolder<?>> recipes() {
        if (byName == null) {
            byName = new LinkedHashMap<>();
            for (Map.Entry<String, List<URL>> file : ClasspathData.files("data").entrySet()) {
                Matcher matcher = RECIPE_FILE.matcher(file.getKey());
                if (matcher.matches()) {
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(matcher.group(1), matcher.group(2));
                    JsonObject json = ClasspathData.readJson(file.getValue().getLast()).getAsJsonObject();
                    read(id, json);
                }
            }
        }
        return byName;
    }

    private void read(ResourceLocation id, JsonObject json) {
        if (!"minecraft:crafting_shapeless".equals(json.get("type").getAsString())) {
            LOGGER.debug("Skipping recipe {} of type {}", id, json.get("type"));
            return;
        }
        JsonObject result = json.getAsJsonObject("result");
        ResourceLocation itemId = ResourceLocation.parse(result.get("id").getAsString());
        if (!BuiltInRegistries.ITEM.containsKey(itemId)) {
            LOGGER.error("Parsing error loading recipe {}: unknown item {}", id, itemId);
            return;
        }
        // Only the result's id and count are read here; the game also reads the recipe's
        // ingredients and the result's components, which this stub drops.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(itemId), result.has("count") ? result.get("count").getAsInt() : 1);
        byName.put(id, new RecipeHolder<>(id, new ShapelessRecipe(stack)));
    }
}
