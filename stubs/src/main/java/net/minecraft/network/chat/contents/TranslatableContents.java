package net.minecraft.network.chat.contents;

public class TranslatableContents {
}
