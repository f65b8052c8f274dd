package net.neoforged.neoforge.event.entity.living;

public class LivingIncomingDamageEvent {
}
