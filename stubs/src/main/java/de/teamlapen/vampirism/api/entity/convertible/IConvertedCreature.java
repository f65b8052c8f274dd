package de.teamlapen.vampirism.api.entity.convertible;

public interface IConvertedCreature {
}
