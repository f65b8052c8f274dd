// Stand-in for Minecraft's TextColor: an RGB text colour, named when it is a ChatFormatting colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        return formatting.isColor() ? new TextColor(formatting.getColor(), formatting.getName()) : null;
    }

    public static TextColor fromRgb(int value) {
        return new TextColor(value & 0xFFFFFF, null);
    }

    /**
     * An unknown name gives null and bad hex throws; Minecraft's parseColor returns an error
     * DataResult for both.
     */
    public static TextColor parseColor(String text) {
        if (text.startsWith("#")) {
            return fromRgb(Integer.parseInt(text.substring(1), 16));
        }
        ChatFormatting formatting = ChatFormatting.getByName(text);
        return formatting == null ? null : fromLegacyFormat(formatting);
    }

    public int getValue() {
        return value;
    }

    public String serialize() {
        return name != null ? name : String.format("#%06X", value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TextColor color && color.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return serialize();
    }
}
