package net.neoforged.neoforge.common.util;

public interface INBTSerializable {
}
