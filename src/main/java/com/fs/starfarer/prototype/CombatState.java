/*
 * Sets up and runs a combat scene. init places a player ship at the origin and five enemy ships
 * above it, each enemy driven by its own ShipAI, all sharing one CombatEngine2. traverse is the
 * frame loop: it places the camera from the player's motion and draws the engine, the scrolling
 * overlay and the energy and armor bars. It exits on window close or Escape. Otherwise it feeds
 * keyboard and mouse input to the player and steps the AIs, engine and animations by the previous
 * frame's duration.
 */
package com.fs.starfarer.prototype;

import com.fs.graphics.anim.AnimationManager;
import com.fs.graphics.util.ColorUtil;
import com.fs.graphics.util.ScrollingOverlay;
import com.fs.starfarer.prototype.entities.Ship;
import com.fs.state.AppDriver;
import com.fs.state.AppState;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class CombatState implements AppState {

	public static final String COMBAT_STATE_ID = CombatState.class.getCanonicalName();
			
	private CombatEngine2 engine = new CombatEngine2();
	private List<ShipAI> aiList = new ArrayList<ShipAI>();
	private Ship playerShip;
	private Ship firstEnemy = null;
	/**
	 * World coordinates of the screen's lower left corner for the current frame; set in traverse
	 * and read by controlPlayerShip.
	 */
	private float viewLeft;
	private float viewBottom;
	
	private GradientQuad overlayQuad = new GradientQuad();
	
	public String getID() {
		return COMBAT_STATE_ID;
	}
 
	public void init(Map params) {
		playerShip = new Ship(engine);
		Ship player = playerShip;
		player.getLocation().set(0f, 0f);
		player.setFacing(90f);
		player.setOwner(0);
		player.setMaxSpeed(150f);
		player.getShield().setArc(120f);
		player.setEnergyRegen(100f);
		player.setMaxArmor(400f);
		player.setArmor(400f);
		player.setWeaponCoverage(180f);
		player.getShield().setArc(150f);
		engine.addEntity(playerShip);
		
		int numBots = 5;
		for (int i = 0; i < numBots; i++) {
			// Enemies spawn with x from -250 to 250 and y from 250 to 650, so all start above the
			// player.
			float x = (float) Math.random() * 500 - 250;
			float y = (float) Math.random() * 400 + 250;
			
			Ship enemy = new Ship(engine);
			// Owners run 1 to 5, one per enemy, while the player is owner 0.
			enemy.setOwner(i + 1);
			enemy.getLocation().set(x, y);
			enemy.setFacing((float) Math.random() * 360);
			engine.addEntity(enemy);
			
			if (firstEnemy == null) firstEnemy = enemy;
			
			ShipAI shipAI = new ShipAI(engine, enemy);
			aiList.add(shipAI);
		}
	}

	public String traverse() throws IOException {

		Background background = new Background();

		
		float f_time_prev = 0;

		// set up initial projection
		{
			float temp_far = 1000;

			ColorUtil.clearScreen();
			ColorUtil.setOrtho(0, 1024, 0, 768, temp_far);

			background.update();

			ColorUtil.resetTransform();
		}
		
		ScrollingOverlay scrolling = new ScrollingOverlay();

		while (true) {
			long f_time_system = ColorUtil.currentTimeMillis();

			ColorUtil.clearScreen();

			// Draw background
			{
				float screen_width = DisplaySettings.getScreenWidth();
				float screen_height = DisplaySettings.getScreenHeight();
				
				// The camera comes from the player's location, velocity, facing and max speed plus
				// the last frame time, and the view is centered on it: camera (0,0) on a 1024×768
				// screen gives viewLeft -512 and viewBottom -384.
				Vector2f camera = Utils.getCameraLocation(playerShip.getLocation(), playerShip.getVelocity(),
						playerShip.getFacing(), playerShip.getMaxSpeed(), screen_height, f_time_prev, 76f);
				
				viewLeft = camera.x - screen_width/2;
				viewBottom = camera.y - screen_height/2;
				
				ColorUtil.setOrtho(viewLeft + 0, viewLeft + screen_width,
									   viewBottom + 0, viewBottom + screen_height, 1000f);
				
				background.scroll(viewLeft, viewBottom);
			}

			engine.render();
			
			// After the world pass the projection switches to screen pixels, so the overlay and
			// bars stay fixed on screen.
			ColorUtil.resetTransform();
			{
				ColorUtil.setScreenOrtho(DisplaySettings.getScreenWidth(), DisplaySettings.getScreenHeight(), 1000f);
				scrolling.render(10, 30);
			}
			
			renderOverlay();
			
			
			ColorUtil.resetTransform();

			// Escape or closing the window leaves the state before the display is updated for this
			// frame.
			if (Display.isCloseRequested()
					|| Keyboard.isKeyDown(Keyboard.KEY_ESCAPE))
				return AppDriver.EXIT_STATE;
			else
				Display.update();

			try {
				Thread.sleep(3);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			
			// f_time_prev is zero on the first frame, so nothing advances until one frame has been
			// timed. Later steps use the seconds the previous frame took, e.g. 20 ms gives 0.02.
			if (f_time_prev != 0) {
				
				controlPlayerShip(f_time_prev);
				for (ShipAI ai : aiList) {
					ai.advance(f_time_prev);
				}
				
				engine.advance(f_time_prev);
				
				scrolling.advance(0);
				
				AnimationManager.getInstance().advanceAll(f_time_prev);
			}

			// Measures this frame's rendering, sleep and update, which becomes the next frame's
			// step size.
			f_time_prev = (ColorUtil.currentTimeMillis() - f_time_system) / 1000f;
		}
	}
	
	/**
	 * Draws two gray bars 100 pixels wide and 125 pixels in from the right edge, energy in blue at
	 * y 40 and armor in green 20 below it. Each is filled in proportion, so energy 30 of 120 fills
	 * 25 pixels.
	 */
	private void renderOverlay() {
		GL11.glPushMatrix();
		GL11.glTranslatef(DisplaySettings.getScreenWidth() - 125, 40, 0);
		
		overlayQuad.setColor(new Color(50, 50, 50));
		overlayQuad.drawQuad(0, 0, 100, 15);
		overlayQuad.drawQuad(0, -20, 100, 15);

		
		overlayQuad.setColor(new Color(50, 50, 255));
		overlayQuad.drawQuad(0, 0, 100 * playerShip.getEnergy() / playerShip.getMaxEnergy(), 15);

		overlayQuad.setColor(new Color(50, 255, 50));
		overlayQuad.drawQuad(0, -20, 100 * playerShip.getArmor() / playerShip.getMaxArmor(), 15);
		
		GL11.glPopMatrix();
	}

	/**
	 * W wins over S and A over D when both are held. The left mouse button fires; the right one
	 * raises the shield only while the left is up. Both aim at the cursor.
	 */
	private void controlPlayerShip(float f_time_prev) {
		// give commands to player ship
		if (Keyboard.isKeyDown(Keyboard.KEY_W)) {
			playerShip.giveCommand(new Ship.Command(Ship.CommandType.ACCELERATE, null));
		} else if (Keyboard.isKeyDown(Keyboard.KEY_S)) {
			playerShip.giveCommand(new Ship.Command(Ship.CommandType.DECELERATE, null));
		} 
		
		if (Keyboard.isKeyDown(Keyboard.KEY_A)) {
			playerShip.giveCommand(new Ship.Command(Ship.CommandType.TURN_LEFT, null));
		} else if (Keyboard.isKeyDown(Keyboard.KEY_D)) {
			playerShip.giveCommand(new Ship.Command(Ship.CommandType.TURN_RIGHT, null));
		}
		
		
		if (Mouse.isButtonDown(0)) {
			// LWJGL mouse coordinates start at the window's lower left, so adding the view origin
			// gives the world point under the cursor.
			float x = Mouse.getX() + viewLeft;
			float y = Mouse.getY() + viewBottom;
			playerShip.giveCommand(new Ship.Command(Ship.CommandType.FIRE, 
									new Vector2f(x, y)));
		} else if (Mouse.isButtonDown(1)) {
			float x = Mouse.getX() + viewLeft;
			float y = Mouse.getY() + viewBottom;
			playerShip.giveCommand(new Ship.Command(Ship.CommandType.RAISE_SHIELD, 
									new Vector2f(x, y)));
		}
	}
	
	public void goToState(String goTo) {
		
	}

}
