package com.valdalix.mcaevcompat.inventory;

public class McaStoredInventory {
}
