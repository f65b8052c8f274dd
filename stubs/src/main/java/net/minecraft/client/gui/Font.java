// Stand-in for Minecraft's Font: fixed metrics (every glyph 6 wide, lines 9 high) and word wrapping by width.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Every code point counts 6 here, including spaces and formatting codes, while Minecraft
        // sums each glyph's own advance and skips formatting codes.
        return text.codePointCount(0, text.length()) * GLYPH_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plainText(text));
    }

    /** Wraps at the last space that keeps a line within maxWidth (or mid-word if none) and at every newline. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<Glyph> glyphs = new ArrayList<>();
        text.getVisualOrderText().accept((index, style, codePoint) -> glyphs.add(new Glyph(style, codePoint)));
        int perLine = Math.max(1, maxWidth / GLYPH_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        int lastSpace = -1;
        for (int i = 0; i <= glyphs.size(); i++) {
            if (i == glyphs.size() || glyphs.get(i).codePoint() == '\n') {
                lines.add(line(glyphs.subList(start, i)));
                start = i + 1;
                lastSpace = -1;
            } else if (i - start >= perLine) {
                boolean atSpace = glyphs.get(i).codePoint() == ' ';
                int end = atSpace ? i : lastSpace > start ? lastSpace : i;
                lines.add(line(glyphs.subList(start, end)));
                start = atSpace || end == lastSpace ? end + 1 : end;
                lastSpace = -1;
            } else if (glyphs.get(i).codePoint() == ' ') {
                lastSpace = i;
            }
        }
        return lines;
    }

    private static FormattedCharSequence line(List<Glyph> glyphs) {
        List<Glyph> copy = List.copyOf(glyphs);
        return sink -> {
            for (int i = 0; i < copy.size(); i++) {
                if (!sink.accept(i, copy.get(i).style(), copy.get(i).codePoint())) {
                    return false;
                }
            }
            return true;
        };
    }

    static String plainText(FormattedCharSequence text) {
        StringBuilder builder = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        });
        return builder.toString();
    }

    private record Glyph(Style style, int codePoint) {
    }
}
