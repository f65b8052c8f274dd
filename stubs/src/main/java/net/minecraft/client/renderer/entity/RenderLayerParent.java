package net.minecraft.client.renderer.entity;

public interface RenderLayerParent {
}
