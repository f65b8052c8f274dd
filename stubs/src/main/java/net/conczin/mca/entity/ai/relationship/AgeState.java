// Stand-in for MCA's AgeState: life stages derived from the vanilla age counter (negative while growing up).
package net.conczin.mca.entity.ai.relationship;

public enum AgeState {
    BABY, TODDLER, CHILD, TEEN, ADULT;

    /** Ticks a villager needs to grow from birth to adult. */
    public static final int MAX_AGE = 192000;

    /** The age counter value at which this stage begins. */
    public int toAge() {
        return -MAX_AGE * (ADULT.ordinal() - ordinal()) / ADULT.ordinal();
    }

    public static AgeState byCurrentAge(int age) {
        for (AgeState state : values()) {
            if (age < state.next().toAge() || state == ADULT) {
                return state;
            }
        }
        return ADULT;
    }

    private AgeState next() {
        return this == ADULT ? ADULT : values()[ordinal() + 1];
    }
}
