package net.conczin.mca.client.gui.widget;

public class ExtendedPageTurnWidget {
}
