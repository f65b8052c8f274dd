package net.conczin.mca.resources.data.dialogue;

public class Question {
}
