package de.teamlapen.vampirism.api.entity.vampire;

public interface IVampire {
}
