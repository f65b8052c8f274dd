package com.thedrofdoctoring.bloodlines.core.bloodline;

public class BloodlineRegistry {
}
