// Stand-in for Minecraft's Component: chat text made of contents, a style and siblings.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.mojang.brigadier.Message;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    @Override
    default String getString() {
        StringBuilder text = new StringBuilder(getContents().getText());
        for (Component sibling : getSiblings()) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    /**
     * Does no bidirectional reordering and lays every part out forward only, whereas Minecraft
     * orders the text through the current language.
     */
    default FormattedCharSequence getVisualOrderText() {
        return visualOrder(Style.EMPTY);
    }

    private FormattedCharSequence visualOrder(Style parent) {
        Style style = getStyle().applyTo(parent);
        List<FormattedCharSequence> parts = new ArrayList<>();
        parts.add(FormattedCharSequence.forward(getContents().getText(), style));
        for (Component sibling : getSiblings()) {
            parts.add(sibling.visualOrder(style));
        }
        return FormattedCharSequence.composite(parts);
    }

    default MutableComponent plainCopy() {
        return new MutableComponent(getContents());
    }

    default MutableComponent copy() {
        MutableComponent copy = plainCopy().setStyle(getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text));
    }

    static MutableComponent empty() {
        return new MutableComponent(PlainTextContents.EMPTY);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(new TranslatableContents(key, null, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, null, args));
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(new TranslatableContents(key, fallback, args));
    }

    /** The JSON text form: "text" or "translate"/"fallback"/"with", style keys and "extra". */
    final class Serializer {
        private Serializer() {
        }

        public static String toJson(Component component, HolderLookup.Provider registries) {
            return serialize(component).toString();
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return json == null ? null : deserialize(JsonParser.parseString(json));
        }

        /**
         * Always writes a JSON object, whereas Minecraft's codec writes an unstyled literal with
         * no siblings as a bare string and also writes insertion, click, hover and font style
         * keys, which are not written here.
         */
        private static JsonElement serialize(Component component) {
            JsonObject json = new JsonObject();
            if (component.getContents() instanceof TranslatableContents translatable) {
                json.addProperty("translate", translatable.getKey());
                if (translatable.getFallback() != null) {
                    json.addProperty("fallback", translatable.getFallback());
                }
                if (translatable.getArgs().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object arg : translatable.getArgs()) {
                        if (arg instanceof Component argComponent) {
                            with.add(serialize(argComponent));
                        } else if (arg instanceof Number number) {
                            with.add(number);
                        } else if (arg instanceof Boolean bool) {
                            with.add(bool);
                        } else {
                            with.add(String.valueOf(arg));
                        }
                    }
                    json.add("with", with);
                }
            } else {
                json.addProperty("text", component.getContents().getText());
            }
            Style style = component.getStyle();
            if (style.getColor() != null) {
                json.addProperty("color", style.getColor().serialize());
            }
            addFlag(json, "bold", style.bold());
            addFlag(json, "italic", style.italic());
            addFlag(json, "underlined", style.underlined());
            addFlag(json, "strikethrough", style.strikethrough());
            addFlag(json, "obfuscated", style.obfuscated());
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                component.getSiblings().forEach(sibling -> extra.add(serialize(sibling)));
                json.add("extra", extra);
            }
            return json;
        }

        private static void addFlag(JsonObject json, String name, Boolean value) {
            if (value != null) {
                json.addProperty(name, value);
            }
        }

        private static MutableComponent deserialize(JsonElement element) {
            if (element.isJsonPrimitive()) {
                return literal(element.getAsString());
            }
            // A JSON array fails at this cast, whereas Minecraft reads an array as its first
            // component followed by the rest as siblings.
            JsonObject json = element.getAsJsonObject();
            MutableComponent component;
            if (json.has("translate")) {
                List<Object> args = new ArrayList<>();
                if (json.has("with")) {
                    for (JsonElement arg : json.getAsJsonArray("with")) {
                        args.add(arg.isJsonPrimitive() ? primitive(arg.getAsJsonPrimitive()) : deserialize(arg));
                    }
                }
                component = translatableWithFallback(json.get("translate").getAsString(),
                        json.has("fallback") ? json.get("fallback").getAsString() : null, args.toArray());
            } else {
                component = literal(json.has("text") ? json.get("text").getAsString() : "");
            }
            Style style = Style.EMPTY;
            if (json.has("color")) {
                style = style.withColor(TextColor.parseColor(json.get("color").getAsString()));
            }
            style = style.withBold(flag(json, "bold")).withItalic(flag(json, "italic"))
                    .withUnderlined(flag(json, "underlined")).withStrikethrough(flag(json, "strikethrough"))
                    .withObfuscated(flag(json, "obfuscated"));
            component.setStyle(style);
            if (json.has("extra")) {
                json.getAsJsonArray("extra").forEach(sibling -> component.append(deserialize(sibling)));
            }
            return component;
        }

        private static Object primitive(JsonPrimitive value) {
            if (value.isBoolean()) {
                return value.getAsBoolean();
            }
            if (value.isNumber()) {
                double number = value.getAsDouble();
                return number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE ? (Object) (int) number
                        : number == Math.rint(number) ? (Object) (long) number : (Object) number;
            }
            return value.getAsString();
        }

        private static Boolean flag(JsonObject json, String name) {
            return json.has(name) ? json.get(name).getAsBoolean() : null;
        }
    }
}
