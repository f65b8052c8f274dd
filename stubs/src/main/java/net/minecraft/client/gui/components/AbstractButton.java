package net.minecraft.client.gui.components;

public class AbstractButton {
}
