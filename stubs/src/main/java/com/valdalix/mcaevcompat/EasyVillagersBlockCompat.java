package com.valdalix.mcaevcompat;

public class EasyVillagersBlockCompat {
}
