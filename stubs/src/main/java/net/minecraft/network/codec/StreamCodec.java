package net.minecraft.network.codec;

public interface StreamCodec {
}
