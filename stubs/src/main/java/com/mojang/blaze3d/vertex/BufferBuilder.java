// Stand-in for Blaze3D's BufferBuilder: keeps every vertex it is given in a list instead of a GPU buffer.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records every attribute call whatever the vertex format, unlike the real builder, which writes
 * only its format's elements into a byte buffer.
 */
public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();

    public List<Vertex> vertices() {
        return Collections.unmodifiableList(vertices);
    }

    private Vertex current() {
        if (vertices.isEmpty()) {
            throw new IllegalStateException("Not building a vertex");
        }
        return vertices.getLast();
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        Vertex vertex = new Vertex();
        vertex.x = x;
        vertex.y = y;
        vertex.z = z;
        vertices.add(vertex);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        current().color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        current().u = u;
        current().v = v;
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int packedOverlay) {
        current().overlay = packedOverlay;
        return this;
    }

    @Override
    public VertexConsumer setLight(int packedLight) {
        current().light = packedLight;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        Vertex vertex = current();
        vertex.normalX = x;
        vertex.normalY = y;
        vertex.normalZ = z;
        return this;
    }

    /** One recorded vertex; color is ARGB. */
    public static final class Vertex {
        public float x, y, z, u, v, normalX, normalY, normalZ;
        public int color = 0xFFFFFFFF, overlay, light;
    }
}
