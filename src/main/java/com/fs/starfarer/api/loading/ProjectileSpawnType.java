package com.fs.starfarer.api.loading;

public enum ProjectileSpawnType {
	BALLISTIC
}
