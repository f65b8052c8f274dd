package net.conczin.mca.resources;

public class Dialogues {
}
