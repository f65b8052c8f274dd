// Stand-in for Vampirism's SkillHandler: the skills a faction player has enabled.
package de.teamlapen.vampirism.entity.player.skills;

import java.util.LinkedHashSet;
import java.util.Set;

import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;
import de.teamlapen.vampirism.api.entity.player.skills.ISkill;
import de.teamlapen.vampirism.api.entity.player.skills.ISkillHandler;

public class SkillHandler<T extends IFactionPlayer<T>> implements ISkillHandler<T> {
    private final Set<ISkill<?>> enabledSkills = new LinkedHashSet<>();

    @Override
    public boolean isSkillEnabled(ISkill<?> skill) {
        return enabledSkills.contains(skill);
    }

    @Override
    public void enableSkill(ISkill<?> skill, boolean fromLoading) {
        // Only records the skill and ignores fromLoading, while Vampirism's handler also runs the
        // skill's own enable step.
        enabledSkills.add(skill);
    }
}
