package com.thedrofdoctoring.bloodlines.skills;

public class BloodlineSkills {
}
