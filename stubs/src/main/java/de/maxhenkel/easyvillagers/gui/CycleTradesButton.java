package de.maxhenkel.easyvillagers.gui;

public class CycleTradesButton {
}
