package com.fs.starfarer.api.characters;

public enum SkillEffectType {
	HULLMOD_UNLOCK
}
