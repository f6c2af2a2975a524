/*
 * Starts the program. It stores a 1024×768 windowed display with vsync, passes those settings to
 * the display driver with textures off, and registers the combat state as the only and starting
 * state. It then hands control to the application driver.
 */
package com.fs.starfarer.prototype;

import com.fs.graphics.DisplayDriver;
import com.fs.starfarer.prototype.entities.Ship;
import com.fs.state.AppDriver;

public class Launcher {

	public static void main(String[] arguments) throws Exception {
		
		
		DisplaySettings.setScreenWidth(1024);
		DisplaySettings.setScreenHeight(768);
		DisplaySettings.setFullscreen(false);
		DisplaySettings.setVsync(true);
		
		DisplayDriver lwjglDriver = new DisplayDriver();
		
		lwjglDriver.setFullscreen(DisplaySettings.isFullscreen());
		// The stored float sizes are cast back to ints for the driver.
		lwjglDriver.setWidth((int)DisplaySettings.getScreenWidth());
		lwjglDriver.setHeight((int)DisplaySettings.getScreenHeight());
		lwjglDriver.setVsync(DisplaySettings.isVsync());
		
		lwjglDriver.setTexturesEnabled(false);
		lwjglDriver.setTextureAtlas(false, 0, 0);
		
		new Ship(null);
		
		AppDriver driver = AppDriver.getInstance();
		
		
		driver.addState(new CombatState());
		driver.setStartState(CombatState.COMBAT_STATE_ID);
		
		driver.begin();
	}
}
