/*
 * Debug terrain plugin that polls the keyboard on each advance. F1 reloads every planet spec and
 * re-uploads the textures of ONLY_PLANET. F2 reloads the specs without touching textures. Both
 * then rebuild every planet in the engine. The bracket keys shrink or grow every planet. Planets
 * are changed by removing each one and adding a copy with the same type, gravity, location and
 * angle. Because keys are read with isKeyDown, holding a key repeats its action on every call.
 */
package com.fs.starfarer.combat.map;

import com.fs.graphics.TextureLoader;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.terrain.Planet;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.PlanetSpec;
import com.fs.starfarer.util.input.EventList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.util.vector.Vector2f;

public class PlanetDebugController implements TerrainPlugin {

	public static final String ONLY_PLANET = "frozen1";
	private static Logger LOG = Logger.getLogger(PlanetDebugController.class);
	
	public void advance(float amount, EventList events) {
		try {
			if (Keyboard.isKeyDown(Keyboard.KEY_F1)) {
				LOG.info("Reloading planets and textures");
				SpecStore.clearSpecs(PlanetSpec.class);
				SpecStore.loadAll(null);
				
				List<String> planets = SpecStore.getAllIds(PlanetSpec.class);
				for (String planetId : planets) {
					// ONLY_PLANET is a non-null constant, so only that id gets its textures
					// reloaded.
					if (ONLY_PLANET != null && !planetId.equals(ONLY_PLANET)) continue;
					PlanetSpec spec = SpecStore.getSpec(PlanetSpec.class, planetId);
					
					// Each texture is unloaded and then loaded again, using its path for both
					// loadTexture arguments.
					TextureLoader.unloadTexture(spec.getIconTexture());
					TextureLoader.unloadTexture(spec.getTexture());
					
					TextureLoader.loadTexture(spec.getIconTexture(), spec.getIconTexture());
					TextureLoader.loadTexture(spec.getTexture(), spec.getTexture());
				}
				List<Planet> planetList = CombatEngine.getInstance().getObjects().getList(Planet.class);
				// Looping over a copy keeps removeObject and addObject from changing the
				// collection being walked.
				for (Planet planet : new ArrayList<Planet>(planetList)) {
					CombatEngine.getInstance().removeObject(planet);
					Planet copy = new Planet(planet.getType(), planet.getRadius(),
							planet.getGravity(), planet.getLocation());
					copy.setAngle(planet.getAngle());
					CombatEngine.getInstance().addObject(copy);
				}
				// Returning here stops F2 and the bracket keys from also acting in the same call.
				return;
			}
			if (Keyboard.isKeyDown(Keyboard.KEY_F2)) {
				LOG.info("Reloading planets stats ONLY, not textures");
				SpecStore.clearSpecs(PlanetSpec.class);
				SpecStore.loadAll(null);
				List<Planet> planetList = CombatEngine.getInstance().getObjects().getList(Planet.class);
				for (Planet planet : new ArrayList<Planet>(planetList)) {
					CombatEngine.getInstance().removeObject(planet);
					Planet copy = new Planet(planet.getType(), planet.getRadius(),
							planet.getGravity(), planet.getLocation());
					copy.setAngle(planet.getAngle());
					CombatEngine.getInstance().addObject(copy);
				}
				return;
			}
			// The radius changes by 2 on each call while the key is held. For example, 30 calls
			// with ] held add 60.
			if (Keyboard.isKeyDown(Keyboard.KEY_LBRACKET)) {
				resizePlanets(-2f);
			} else if (Keyboard.isKeyDown(Keyboard.KEY_RBRACKET)) {
				resizePlanets(2f);
			}
		} catch (IOException ex) {
		} catch (JSONException ex) {
		}
	}
	
	private void spawnPlanets() {
		List<Planet> planetList = CombatEngine.getInstance().getObjects().getList(Planet.class);
		for (Planet planet : new ArrayList<Planet>(planetList)) {
			CombatEngine.getInstance().removeObject(planet);
		}
		// Lays planets out four to a row at x -1500, -500, 500 and 1500. The fourth step reaches
		// 2500, which wraps x back to -1500 and moves y down 1000.
		float x = -1500f;
		float y = 0;
		List<String> planets = SpecStore.getAllIds(PlanetSpec.class);
		for (String planetId : planets) {
			if (ONLY_PLANET != null && !planetId.equals(ONLY_PLANET)) continue;
			Planet planet = new Planet(planetId, 256, 256, new Vector2f(x, y));
			x += 1000f;
			if (x > 1500f) {
				x = -1500f;
				y -= 1000f;
			}
			CombatEngine.getInstance().addObject(planet);
		}
	}
	private void resizePlanets(float amount) {
		List<Planet> planetList = CombatEngine.getInstance().getObjects().getList(Planet.class);
		for (Planet planet : new ArrayList<Planet>(planetList)) {
			CombatEngine.getInstance().removeObject(planet);
			Planet copy = new Planet(planet.getType(), planet.getRadius() + amount,
					planet.getGravity(), planet.getLocation());
			copy.setAngle(planet.getAngle());
			CombatEngine.getInstance().addObject(copy);
		}
	}

	/**
	 * Needs no setup and does not keep the map.
	 */
	public void init(BattleMap map) {
		
	}

}
