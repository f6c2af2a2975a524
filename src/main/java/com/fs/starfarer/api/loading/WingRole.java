/*
 * Lists the roles a fighter wing can take.
 */
package com.fs.starfarer.api.loading;

public enum WingRole {
	INTERCEPTOR, FIGHTER, ASSAULT, SUPPORT, BOMBER
}
