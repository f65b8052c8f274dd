// Stand-in for Vampirism's BottleBlood: the blood amount data component of a blood bottle.
package de.teamlapen.vampirism.items.component;

public record BottleBlood(int blood) {
    public static final BottleBlood EMPTY = new BottleBlood(0);
}
