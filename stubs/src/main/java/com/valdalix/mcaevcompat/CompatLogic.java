package com.valdalix.mcaevcompat;

public class CompatLogic {
}
