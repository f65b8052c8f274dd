// Stand-in for Minecraft's DataFixTypes: the kind of saved data (no data fixing is done here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_MAP_DATA
}
