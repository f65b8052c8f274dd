// Stand-in for Werewolves' WerewolfForm: the form a werewolf is in; human form is not transformed.
package de.teamlapen.werewolves.api.entities.werewolf;

public final class WerewolfForm {
    public static final WerewolfForm NONE = new WerewolfForm("none", false);
    public static final WerewolfForm HUMAN = new WerewolfForm("human", false);
    public static final WerewolfForm BEAST = new WerewolfForm("beast", true);
    public static final WerewolfForm SURVIVALIST = new WerewolfForm("survivalist", true);

    private final String name;
    private final boolean transformed;

    private WerewolfForm(String name, boolean transformed) {
        this.name = name;
        this.transformed = transformed;
    }

    public boolean isTransformed() {
        return transformed;
    }

    @Override
    public String toString() {
        return name;
    }
}
