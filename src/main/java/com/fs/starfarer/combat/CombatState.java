package com.fs.starfarer.combat;

public class CombatState {
	public enum DialogType {
	}
}
