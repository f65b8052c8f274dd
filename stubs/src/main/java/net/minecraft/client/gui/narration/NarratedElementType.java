// Stand-in for Minecraft's NarratedElementType: the kinds of narration a widget gives.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    /**
     * Only TITLE and USAGE exist in this stub; Minecraft also has POSITION and HINT.
     */
    TITLE,
    USAGE
}
