package de.teamlapen.vampirism.api.entity;

public interface IExtendedCreatureVampirism {
}
