package net.conczin.mca.util;

public class BlockBoxExtended {
}
