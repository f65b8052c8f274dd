package com.thedrofdoctoring.bloodlines.capabilities.bloodlines;

public class BloodlineEventHandler {
}
