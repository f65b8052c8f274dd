package net.conczin.mca.client.gui;

public class InteractScreen {
}
