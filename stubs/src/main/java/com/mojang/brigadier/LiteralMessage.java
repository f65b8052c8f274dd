// Stand-in for Brigadier's LiteralMessage: a fixed message text.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
    @Override
    public String toString() {
        return getString;
    }
}
