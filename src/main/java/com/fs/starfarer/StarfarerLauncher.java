/*
 * Builds the launcher window with a Play callback, centres and shows it, then puts keyboard focus
 * where it belongs depending on whether the stored serial is valid. When Play fires, play reads
 * the window's choices, disposes the window and runs the game on a new thread named Game. When
 * that thread's game returns or throws, the whole process exits.
 */
package com.fs.starfarer;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.fs.starfarer.combat.CombatMain;
import com.fs.starfarer.launcher.LauncherPreferences;
import com.fs.starfarer.launcher.StarfarerLauncherUI;
import com.fs.starfarer.launcher.opengl.LauncherWindow;

/**
 * The game's start: opens the launcher, centred on the screen. Past the licence check, Play hands
 * the chosen resolution, fullscreen and sound settings on to the game (CombatMain).
 */
public class StarfarerLauncher {

	private static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(StarfarerLauncher.class);

	private static LauncherWindow launcher;

	public static void main(String[] args) throws Exception {
		// The listener calls play, which reads the static launcher field. That field is assigned
		// before show, so it is set by the time Play can fire.
		launcher = StarfarerLauncherUI.createLauncher(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				play();
			}
		}, false, null, 0);

		launcher.preCenter();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The window gets integer halves of the spare space: a 1920-wide screen and an 800-wide
		// window put the left edge at 560.
		launcher.setLocation((screen.width - launcher.getWidth()) / 2, (screen.height - launcher.getHeight()) / 2);
		launcher.show();

		if (LauncherPreferences.getInstance().isSerialValid()) {
			launcher.switchToLaunch();
			launcher.focusOnResComboBox();
		} else {
			launcher.focusOnFirstInputField();
		}
	}

	/**
	 * Play closes the launcher and starts the game with the choices made in it, on a thread of
	 * its own: the game window lives there.
	 */
	private static void play() {
		// All three choices are read before dispose, while the window still exists.
		final String resolution = launcher.getResolution();
		final boolean fullscreen = launcher.isFullscreen();
		final boolean sound = launcher.isSoundOn();
		logger.info("Resolution: " + resolution + ", fullscreen: " + fullscreen + ", sound: " + sound);
		launcher.dispose();
		new Thread(new Runnable() {
			public void run() {
				try {
					CombatMain.start(resolution, fullscreen, sound);
				} catch (Exception e) {
					logger.error("The game stopped", e);
				}
				// Exit runs after an exception too, so a failed start still ends the program.
				System.exit(0);
			}
		}, "Game").start();
	}
}
