package com.thedrofdoctoring.bloodlines.capabilities.bloodlines.vamp;

public class BloodlineBloodknight {
}
