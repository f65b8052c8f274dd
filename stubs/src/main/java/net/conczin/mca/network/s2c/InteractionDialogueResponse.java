package net.conczin.mca.network.s2c;

public class InteractionDialogueResponse {
}
