package com.valdalix.mcaevcompat.api;

public class StoredVillagerInfoApi {
}
