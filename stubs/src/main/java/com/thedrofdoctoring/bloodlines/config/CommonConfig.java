package com.thedrofdoctoring.bloodlines.config;

public class CommonConfig {
}
