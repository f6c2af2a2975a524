package com.fs.starfarer.api.campaign;

public enum RepLevel {
	HOSTILE,
}
