// Stand-in for Minecraft's ParticleTypes: the particle kinds the mod shows.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * These are not registered in any registry here, unlike Minecraft's.
     */
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType();
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>() {
    };

    private ParticleTypes() {
    }
}
