package net.conczin.mca.item;

public class BabyItem {
}
