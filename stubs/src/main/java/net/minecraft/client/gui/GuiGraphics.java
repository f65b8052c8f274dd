// Stand-in for Minecraft's GuiGraphics: records what is drawn (text, fills, blits, items, tooltips) in screen coordinates; scissor-clipped draws are dropped.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

// Keeps draws in screen coordinates so a run can read what a screen shows; a draw wholly outside the active
// scissor would not show, so it is not kept.
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    public final List<Text> texts = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();
    public final List<ShownTooltip> tooltips = new ArrayList<>();

    public record Text(String text, float x, float y, float scale, int color, boolean shadow) {
    }

    public record Fill(float minX, float minY, float maxX, float maxY, int color) {
    }

    public record Blit(ResourceLocation texture, float x, float y, int u, int v, int width, int height) {
    }

    public record Item(ItemStack stack, float x, float y) {
    }

    public record ShownTooltip(List<String> lines, int x, int y) {
    }

    public PoseStack pose() {
        return pose;
    }

    private Vector3f at(float x, float y) {
        return pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
    }

    private float scale() {
        return pose.last().pose().m00();
    }

    private boolean clipped(Vector3f from, Vector3f to) {
        int[] box = scissors.peekLast();
        return box != null && (Math.max(from.x, to.x) <= box[0] || Math.min(from.x, to.x) >= box[2]
                || Math.max(from.y, to.y) <= box[1] || Math.min(from.y, to.y) >= box[3]);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        Vector3f from = at(x, y);
        int width = font.width(text);
        if (!clipped(from, at(x + width, y + font.lineHeight))) {
            texts.add(new Text(text, from.x, from.y, scale(), color, dropShadow));
        }
        return x + width + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, Font.plainText(text), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        Vector3f from = at(minX, minY);
        Vector3f to = at(maxX, maxY);
        if (!clipped(from, to)) {
            fills.add(new Fill(from.x, from.y, to.x, to.y, color));
        }
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        Vector3f from = at(x, y);
        if (!clipped(from, at(x + width, y + height))) {
            blits.add(new Blit(texture, from.x, from.y, u, v, width, height));
        }
    }

    public void renderItem(ItemStack stack, int x, int y) {
        Vector3f from = at(x, y);
        if (!stack.isEmpty() && !clipped(from, at(x + 16, y + 16))) {
            items.add(new Item(stack, from.x, from.y));
        }
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        tooltips.add(new ShownTooltip(List.of(text.getString()), mouseX, mouseY));
    }

    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        tooltips.add(new ShownTooltip(lines.stream().map(Font::plainText).toList(), mouseX, mouseY));
    }

    /** Scissors nest: the new box is cut down to the one already active. */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        Vector3f from = at(minX, minY);
        Vector3f to = at(maxX, maxY);
        int[] box = {(int) from.x, (int) from.y, (int) to.x, (int) to.y};
        int[] outer = scissors.peekLast();
        if (outer != null) {
            box = new int[] {Math.max(box[0], outer[0]), Math.max(box[1], outer[1]),
                    Math.min(box[2], outer[2]), Math.min(box[3], outer[3])};
        }
        scissors.addLast(box);
    }

    public void disableScissor() {
        // On an empty stack this throws NoSuchElementException, where Minecraft throws
        // IllegalStateException for a scissor stack underflow.
        scissors.removeLast();
    }
}
