package net.conczin.mca.server.world.data;

public class FamilyTreeNode {
}
