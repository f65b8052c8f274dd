// Stand-in for Minecraft's MultiBufferSource: hands out one vertex buffer per RenderType; BufferSource keeps them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();

        @Override
        public BufferBuilder getBuffer(RenderType renderType) {
            // Buffers are only collected; Minecraft's BufferSource also draws them on endBatch.
            return buffers.computeIfAbsent(renderType, type -> new BufferBuilder());
        }

        public Map<RenderType, BufferBuilder> buffers() {
            return Collections.unmodifiableMap(buffers);
        }
    }
}
