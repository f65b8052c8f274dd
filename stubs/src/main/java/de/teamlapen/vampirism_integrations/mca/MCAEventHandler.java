package de.teamlapen.vampirism_integrations.mca;

public class MCAEventHandler {
}
