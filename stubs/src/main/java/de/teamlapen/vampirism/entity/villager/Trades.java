package de.teamlapen.vampirism.entity.villager;

public class Trades {
}
