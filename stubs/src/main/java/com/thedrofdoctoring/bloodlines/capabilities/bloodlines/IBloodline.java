// Stand-in for Bloodlines' IBloodline: a vampire bloodline a player can join.
package com.thedrofdoctoring.bloodlines.capabilities.bloodlines;

import net.minecraft.resources.ResourceLocation;

public interface IBloodline {
    ResourceLocation getBloodlineId();
}
