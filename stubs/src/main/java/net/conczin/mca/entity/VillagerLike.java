// Stand-in for MCA's VillagerLike: what MCA villagers (and their client views) share: genes, traits, brain, age.
package net.conczin.mca.entity;

import net.conczin.mca.entity.ai.Genetics;
import net.conczin.mca.entity.ai.Traits;
import net.conczin.mca.entity.ai.brain.VillagerBrain;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.util.network.datasync.CTrackedEntity;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public interface VillagerLike<E extends Entity & VillagerLike<E>> extends CTrackedEntity {
    Genetics getGenetics();

    Traits getTraits();

    VillagerBrain getVillagerBrain();

    AgeState getAgeState();

    /** Shows a line spoken by this villager to the receiver. */
    default void sendChatMessage(Component message, Entity receiver) {
        receiver.sendSystemMessage(Component.literal(((Entity) this).getDisplayName().getString() + ": ").append(message));
    }
}
