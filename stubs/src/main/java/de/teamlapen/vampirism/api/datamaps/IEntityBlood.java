package de.teamlapen.vampirism.api.datamaps;

public interface IEntityBlood {
}
