// Stand-in for Minecraft's AdvancementProgress: which criteria of one advancement a player has done.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> completed = new LinkedHashSet<>();
    private AdvancementRequirements requirements = new AdvancementRequirements(java.util.List.of());

    public void update(AdvancementRequirements newRequirements) {
        this.requirements = newRequirements;
    }

    public boolean grantProgress(String criterion) {
        return requirements.requirements().stream().anyMatch(group -> group.contains(criterion)) && completed.add(criterion);
    }

    public boolean isDone() {
        return requirements.test(completed::contains);
    }
}
