/*
 * Manages the animated ring markers drawn around the icons of a selected battle group and of one
 * focused icon. Live markers sit in entries. Retiring one fades its fader out and moves it to
 * retiringEntries, where it keeps being advanced and drawn until its brightness reaches 0 and
 * advance drops it. syncWithBattleGroup, hideIcon and the retire methods move entries between the
 * lists. The focused icon is exempt from syncs and retireUnfocused and gets an extra ring set when
 * drawn; icons come from iconFactory and are matched by identity.
 */
package com.fs.starfarer.combat.fog;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.combat.BattleGroup;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.ai.FighterWing;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.ShapeRenderer;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FleetIconManager {

	private List<IconEntry> entries = new LinkedList<IconEntry>();
	private List<IconEntry> retiringEntries = new LinkedList<IconEntry>();
	private CombatIcon focusedIcon;
	private Texture lineTexture;
	private IconManager iconFactory;
	
	public FleetIconManager(IconManager iconFactory) {
		this.iconFactory = iconFactory;
		this.lineTexture = TextureLoader.getTexture("graphics/hud/line4x4.png");
	}
	
	public boolean containsIcon(CombatIcon icon) {
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			IconEntry entry = (IconEntry) iter.next();
			if (entry.icon == icon) return true;
		}
		return false;
	}
	
	/**
	 * Returns the group of the first non-focused ShipIcon entry, so the focused icon alone yields
	 * null.
	 */
	public BattleGroup getFocusedBattleGroup() {
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			IconEntry entry = (IconEntry) iter.next();
			if (entry.icon == focusedIcon) continue;
			if (entry.icon instanceof ShipIcon) {
				ShipIcon icon = (ShipIcon) entry.icon;
				Ship member = (Ship) icon.getEntity();
				return CombatEngine.getInstance().getBattleGroup(member);
			}
		}
		return null;
	}
	
	/**
	 * Returns the Ship behind the only non-focused ShipIcon entry. Once one Ship has been found,
	 * any further non-focused ShipIcon makes the result null.
	 */
	public Ship getSoleShip() {
		Ship ship = null;
		for (IconEntry entry : entries) {
			if (entry.icon == focusedIcon) continue;
			if (entry.icon instanceof ShipIcon) {
				if (ship != null) return null;
				ShipIcon icon = (ShipIcon) entry.icon;
				if (icon.getEntity() instanceof Ship) {
					ship = (Ship) icon.getEntity();
				}
			}
		}
		return ship;
	}
	
	public Ship getFocusedShip() {
		if (focusedIcon == null) return null;
		if (focusedIcon instanceof ShipIcon) {
			return (Ship) focusedIcon.getEntity();
		}
		return null;
	}
	
	public void render(float basealpha, float brightnessMul) {	
		for (IconEntry entry : entries) {
			boolean highlighted = false;
			if (entry.icon == focusedIcon) highlighted = true;
			entry.draw(basealpha, brightnessMul, highlighted);
		}
		// Retiring markers are drawn after the live ones so they stay visible while fading.
		for (IconEntry entry : retiringEntries) {
			boolean highlighted = false;
			if (entry.icon == focusedIcon) highlighted = true;
			entry.draw(basealpha, brightnessMul, highlighted);
		}
	}
	
	public void advance(float amount) {
		for (IconEntry entry : entries) {
			entry.advance(amount);
		}
		// Removals are collected and applied after the loop, since removing inside a for-each over
		// the list would throw.
		List removed = new LinkedList();
		for (IconEntry entry : retiringEntries) {
			entry.advance(amount);
			if (entry.fader.getBrightness() == 0) {
				removed.add(entry);
			}
		}
		retiringEntries.removeAll(removed);
	}
	
	public void syncWithBattleGroup(BattleGroup group) {
		List active = new LinkedList();
		
		// Every member's icon is highlighted and gets a live entry; members without an icon are
		// skipped.
		for (CombatFleetManager.FleetUnit unit : group.getMembers()) {
			CombatIcon icon = iconFactory.getIconForFleetMember(unit);
			if (icon == null) continue;
			icon.highlight();
			IconEntry entry = findEntry(icon);
			if (entry == null) {
				entry = getOrCreateEntry(icon);
			}
			active.add(entry);
		}
		
		
		List removed = new LinkedList();
		for (IconEntry entry : entries) {
			// Entries outside the group fade out, except the focused icon's, which stays.
			if (!active.contains(entry) && entry.icon != focusedIcon) {
				removed.add(entry);
				entry.fader.fadeOut();
				retiringEntries.add(entry);
			}
		}
		
		entries.removeAll(removed);
	}
	
	
	public void hideFleetMember(CombatFleetManager.FleetUnit unit) {
		hideIcon(iconFactory.getIconForFleetMember(unit));
	}
	
	public void hideShip(Ship unit) {
		hideIcon(iconFactory.getIconFor(unit));
	}
	
	public void hideFighter(FighterWing unit) {
		hideIcon(iconFactory.getIconFor(unit));
	}
	
	public void hideIcon(CombatIcon icon) {
		for (IconEntry entry : entries) {
			if (entry.icon == icon) {
				// Returning straight after the removal keeps the loop from stepping over the
				// changed list.
				entries.remove(entry);
				entry.fader.fadeOut();
				retiringEntries.add(entry);
				return;
			}
		}
	}
	
	public IconEntry getOrCreateEntry(CombatIcon icon) {
		// An identity match returns the existing entry, so duplicates are never added; a new entry
		// starts fading in.
		if (icon == null) return null;
		for (IconEntry entry : entries) {
			if (entry.icon == icon) return entry;
		}
		IconEntry entry = new IconEntry(icon);
		entry.fader.fadeIn();
		entries.add(entry);
		return entry;
	}
	
	private IconEntry findEntry(CombatIcon icon) {
		for (IconEntry entry : entries) {
			if (entry.icon == icon) return entry;
		}
		return null;
	}
	
	public void retireUnfocused() {
		for (IconEntry icon : entries) {
			if (icon.icon == focusedIcon) continue;
			icon.fader.fadeOut();
			retiringEntries.add(icon);
		}
		// This second pass removes through the iterator, as the for-each above cannot change the
		// list.
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			IconEntry entry = (IconEntry) iter.next();
			if (entry.icon != focusedIcon) {
				iter.remove();
			}
		}
	}
	
	public void retireFocused() {
		for (IconEntry icon : entries) {
			if (icon.icon == focusedIcon) {
				icon.fader.fadeOut();
				retiringEntries.add(icon);
			}
		}
		// Drops the focused entry, now in retiringEntries, from the live list; focusedIcon itself
		// stays set.
		entries.removeAll(retiringEntries);
	}
	
	public void clearAll() {
		// Retires everything, including the focused icon's entry.
		for (IconEntry entry : entries) {
			entry.fader.fadeOut();
			retiringEntries.add(entry);
		}
		entries.clear();
	}
	
	public CombatIcon getFocusedIcon() {
		return focusedIcon;
	}
	
	public void setFocusedIcon(CombatIcon focus) {
		// The previous focus keeps its entry; only the new one is highlighted and given an entry.
		this.focusedIcon = focus;
		if (focus != null) {
			focus.highlight();
			IconEntry entry = findEntry(focus);
			if (entry == null) {
				getOrCreateEntry(focus);
			}
		}
	}
	
	
	private class IconEntry {
		private CombatIcon icon;
		/**
		 * Each marker fades on its own fader and spins at 100 degrees per second.
		 */
		private Fader fader = new Fader(0, 0.1f, 0.2f);
		private float rotation = 0f;
		public IconEntry(CombatIcon icon) {
			this.icon = icon;
		}
		
		public void advance(float amount) {
			fader.advance(amount);
			rotation += amount * 100f;
		}
		
		public void draw(float alphaMult, float brightnessMult, boolean focused) {
			if (icon == null) return;
			// Skipped when the icon is hidden and its location is not visible through the player's
			// fog.
			if (!(icon.getVisible() ||
					CombatEngine.getInstance().getPlayerPOVFog().isVisible(icon.getLocation()))) {
				return;
			}
			
			float brightness = fader.getBrightness();
			float sizeMult = 1f;
			// Markers swell, then settle as they fade in: brightness 0 gives size ×0.75, 0.5 gives
			// ×1.25, and 1 gives ×1.0.
			if (brightness <= 0.5f) {
				sizeMult = 0.75f + brightness;
			} else {
				sizeMult = 1.25f - (brightness - 0.5f) / 2f;
			}
			float size = icon.getSize(alphaMult) * sizeMult;
			// Position is multiplied by alphaMult, and the same value is passed to getSize.
			float x = icon.getLocation().x * alphaMult;
			float y = icon.getLocation().y * alphaMult;
			
			Color color = Utils.toColor(icon.getColorKey());
			
			// Three 90-degree arcs with 30-degree gaps fill the circle and turn with rotation. A
			// focused marker adds four 60-degree arcs every 90 degrees, 5 units wider, turning the
			// other way.
			float arc = 90;
			float gap = 30;
			for (float i = 0; i < 3; i++) {
				float start = i * (arc + gap) + rotation;
				ShapeRenderer.renderArc(lineTexture,
								  x, y, start, start + arc, 5, size, 2f,
								  color, 255, 55, brightnessMult * brightness, false);
			}
			if (!focused) return;
			
			arc = 60;
			for (float i = 0; i < 4; i++) {
				float start = i * 90 - rotation;
				ShapeRenderer.renderArc(lineTexture,
								  x, y, start, start + arc, 5, size + 5, 2f,
								  color, 255, 55, brightnessMult * brightness, false);
			}
		}
	}
}
