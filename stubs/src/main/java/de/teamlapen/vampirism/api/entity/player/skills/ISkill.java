package de.teamlapen.vampirism.api.entity.player.skills;

public interface ISkill {
}
