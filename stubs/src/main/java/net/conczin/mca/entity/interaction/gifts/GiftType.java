package net.conczin.mca.entity.interaction.gifts;

public class GiftType {
}
