package com.thedrofdoctoring.bloodlines.capabilities.bloodlines;

public interface IBloodline {
}
