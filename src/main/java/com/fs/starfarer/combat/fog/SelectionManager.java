/*
 * Tracks which combat icons are selected and draws animated corner brackets around them. Each
 * selection is a SelectionEntry holding its icon, a fader and text labels. Selecting adds an entry
 * to activeEntries and fades it in; deselecting moves it to fadingEntries and fades it out.
 * advanceAll must run each frame: it ticks every fader, retires active entries whose target no
 * longer has an icon in the IconManager's map, and drops fading entries once they are fully dark.
 * renderAll draws both lists, so removed selections animate out instead of vanishing.
 */
package com.fs.starfarer.combat.fog;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.graphics.text.TextRenderer;
import com.fs.graphics.util.Fader;
import com.fs.starfarer.HudColors;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.renderers.ShapeRenderer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SelectionManager {

	/**
	 * Per-icon selection state; label shows the unit's control-group number above the brackets.
	 */
	private class SelectionEntry {
		private CombatIcon icon;
		private Fader fader = new Fader(0f, 0.1f, 0.1f);
		private TextRenderer label;
		private TextRenderer subLabel;
		private CombatFleetManager.FleetUnit fleetMember = null;
		private float age = 0f;
		
		public SelectionEntry(CombatIcon icon) {
			this.icon = icon;
			label = new TextRenderer("", "graphics/fonts/victor14.fnt");
			label.setColor(HudColors.textColor);
			subLabel = new TextRenderer("", "graphics/fonts/victor14.fnt");
			subLabel.setColor(HudColors.textColor);
			subLabel.setText("free assign");
			// fleetMember is looked up only for icons owned by the player, so only player units
			// can get a control-group number in render.
			if (icon.getOwner() == CombatEngine.getInstance().getPlayerId()) {
				fleetMember = IconManager.getFleetMemberForIcon(icon);
			}
		}
		
		public void advance(float amount) {
			fader.advance(amount);
			age += amount * 100f;
		}
		
		public void render(float zoom, float alphaMult, boolean screenSpace) {
			if (icon == null) return;
			// Hidden icons are skipped unless marked always visible, using the player's fog of
			// war; this applies to fading entries as well.
			if (!icon.isAlwaysVisible() && !CombatEngine.getInstance().getPlayerPOVFog().isVisible(icon.getLocation())) return;
			
			// The location is scaled by zoom and rounded to whole units before any line is placed.
			float cx = icon.getLocation().x * zoom;
			float cy = icon.getLocation().y * zoom;
			float centerX = (float) Math.round(cx);
			float centerY = (float) Math.round(cy);
			
			// the brackets open up around the icon as the selection fades in
			float plusWidth = (float) Math.round(icon.getSize(zoom)) * (float) Math.sqrt(fader.getBrightness()) * 2f + 15f;
			// Bracket size grows with the square root of fade brightness, e.g. icon size 10 at
			// brightness 0.25 gives 10*0.5*2+15 = 25, at full brightness 35, and at 0 just 15;
			// lineLen is a quarter of that, 8.75 at full.
			float plusHeight = (float) Math.round(icon.getSize(zoom)) * (float) Math.sqrt(fader.getBrightness()) * 2f + 15f;
			
			float lineLen = plusWidth * 0.25f;
			Color color = HudColors.selectionColor;
			float lw = 2f;
			
			// Six lines form a bracket on each side: short top and bottom stubs at the left and
			// right edges plus a full-height vertical line at each edge.
			ShapeRenderer.drawLine(texture, centerX - plusWidth/2, centerY + plusHeight/2, 
						 centerX - plusWidth/2 + lineLen, centerY + plusHeight/2, 
						 lw, color, fader.getBrightness(), fader.getBrightness() * 0.5f, 0f, false);
			ShapeRenderer.drawLine(texture, centerX - plusWidth/2, centerY - plusHeight/2, 
						 centerX - plusWidth/2 + lineLen, centerY - plusHeight/2, 
						 lw, color, fader.getBrightness(), fader.getBrightness() * 0.5f, 0f, false);
			ShapeRenderer.drawLine(texture, centerX - plusWidth/2, centerY - plusHeight/2, 
						 centerX - plusWidth/2, centerY + plusHeight/2, 
						 lw, color, fader.getBrightness(), fader.getBrightness(), fader.getBrightness(), false);
			ShapeRenderer.drawLine(texture, centerX + plusWidth/2, centerY + plusHeight/2, 
						 centerX + plusWidth/2 - lineLen, centerY + plusHeight/2, 
						 lw, color, fader.getBrightness(), fader.getBrightness() * 0.5f, 0f, false);
			ShapeRenderer.drawLine(texture, centerX + plusWidth/2, centerY - plusHeight/2, 
						 centerX + plusWidth/2 - lineLen, centerY - plusHeight/2, 
						 lw, color, fader.getBrightness(), fader.getBrightness() * 0.5f, 0f, false);
			ShapeRenderer.drawLine(texture, centerX + plusWidth/2, centerY - plusHeight/2, 
						 centerX + plusWidth/2, centerY + plusHeight/2, 
						 lw, color, fader.getBrightness(), fader.getBrightness(), fader.getBrightness(), false);
			
			// thinner white highlight over the same brackets
			color = Color.white;
			// Repeats the same six segments at width 1 with every alpha value scaled to a quarter,
			// and true as the final argument.
			ShapeRenderer.drawLine(texture, centerX - plusWidth/2, centerY + plusHeight/2, 
						 centerX - plusWidth/2 + lineLen, centerY + plusHeight/2, 
						 1f, color, fader.getBrightness() * 0.25f, 
						 fader.getBrightness() * 0.25f * 0.5f, 0f, true);
			ShapeRenderer.drawLine(texture, centerX - plusWidth/2, centerY - plusHeight/2, 
						 centerX - plusWidth/2 + lineLen, centerY - plusHeight/2, 
						 1f, color, fader.getBrightness() * 0.25f, 
						 fader.getBrightness() * 0.25f * 0.5f, 0f, true);
			ShapeRenderer.drawLine(texture, centerX - plusWidth/2, centerY - plusHeight/2, 
						 centerX - plusWidth/2, centerY + plusHeight/2, 
						 1f, color, fader.getBrightness() * 0.25f, 
						 fader.getBrightness() * 0.25f, fader.getBrightness() * 0.25f, true);
			ShapeRenderer.drawLine(texture, centerX + plusWidth/2, centerY + plusHeight/2, 
						 centerX + plusWidth/2 - lineLen, centerY + plusHeight/2, 
						 1f, color, fader.getBrightness() * 0.25f, 
						 fader.getBrightness() * 0.25f * 0.5f, 0f, true);
			ShapeRenderer.drawLine(texture, centerX + plusWidth/2, centerY - plusHeight/2, 
						 centerX + plusWidth/2 - lineLen, centerY - plusHeight/2, 
						 1f, color, fader.getBrightness() * 0.25f, 
						 fader.getBrightness() * 0.25f * 0.5f, 0f, true);
			ShapeRenderer.drawLine(texture, centerX + plusWidth/2, centerY - plusHeight/2, 
						 centerX + plusWidth/2, centerY + plusHeight/2, 
						 1f, color, fader.getBrightness() * 0.25f, 
						 fader.getBrightness() * 0.25f, fader.getBrightness() * 0.25f, true);
			
			if (fleetMember != null) {
				// A negative index means the member is in no control group; otherwise the index is
				// shown one-based, so index 0 displays as "1".
				int group = CampaignEngine.getInstance().getUIData().getControlGroups().
								getGroupIndexForFleetMember(fleetMember.getMember());
				if (group >= 0) {
					// The label uses the full-brightness bracket size, not the animated one, so
					// the number sits at a fixed spot 2 units above the top-left corner while the
					// brackets open.
					plusWidth = Math.round(icon.getSize(zoom)) * 2f + 15f;
					plusHeight = Math.round(icon.getSize(zoom)) * 2f + 15f;
					
					// alphaMult affects only this label; the bracket lines use the fader
					// brightness alone.
					label.setAlpha(alphaMult * fader.getBrightness());
					label.setText(group + 1 + "");
					label.render(centerX - plusWidth/2, centerY + plusHeight/2 + 2f);
				}
			}
		}

		public CombatIcon getIcon() {
			return icon;
		}
	}
	
	/**
	 * Current selection; entries here are unique per icon because selectIcon refuses duplicates.
	 */
	private List<SelectionEntry> activeEntries = new LinkedList<SelectionEntry>();
	/**
	 * Deselected entries still fading out; an icon selected again while fading gets a new active
	 * entry alongside its old fading one.
	 */
	private List<SelectionEntry> fadingEntries = new LinkedList<SelectionEntry>();
	
	private IconManager iconManager;
	private Texture texture;
	
	public SelectionManager(IconManager iconManager) {
		this.iconManager = iconManager;
		// Shared texture passed to every bracket line drawn by the entries.
		texture = TextureLoader.getTexture("graphics/hud/line4x4.png");
	}

	public boolean containsIcon(CombatIcon icon) {
		for (SelectionEntry e : activeEntries) {
			if (e.icon == icon) return true;
		}
		return false;
	}
	
	/**
	 * Compares the raw entity of each icon by identity, with no ship-to-wing mapping.
	 */
	public boolean containsTarget(Object target) {
		for (SelectionEntry e : activeEntries) {
			if (e.icon.getEntity() == target) return true;
		}
		return false;
	}
	/**
	 * Resolves a task to the key iconManager uses: the wrapped ship when getAsDFM is non-null, or
	 * that ship's wing when it has one, otherwise the task object itself.
	 */
	public void selectForTask(CombatTask.DisplayableTask task, boolean exclusive) {
		Object target = task;
		if (task.getAsDFM() != null) {
			target = task.getAsDFM().getShip();
			Ship s = (Ship) target;
			if (s.getWing() != null) {
				target = s.getWing();
			}
		}
		selectIcon(iconManager.getIconFor(target), exclusive);
	}
	/**
	 * Same ship-to-wing mapping applied to an existing icon, so advanceAll can check whether that
	 * icon's key is still present.
	 */
	private Object getSelectionTarget(CombatIcon icon) {
		Object o = icon.getEntity();
		if (o instanceof Ship) {
			Ship s = (Ship) o;
			if (s.getWing() != null) {
				o = s.getWing();
			}
		}
		return o;
	}
	
	public void select(CombatIcon icon) {
		selectIcon(icon, true);
	}

	
	/**
	 * Does nothing for null or for an icon that has no active entry; otherwise the entry keeps
	 * rendering while it fades out.
	 */
	public void deselect(CombatIcon icon) {
		if (icon == null) return;
		SelectionEntry entry = null;
		for (SelectionEntry e : activeEntries) {
			if (e.icon == icon) {
				entry = e;
				break;
			}
		}
		
		if (entry == null) return;
		activeEntries.remove(entry);
		entry.fader.fadeOut();
		fadingEntries.add(entry);
		
		icon.setSelected(false);
		icon.getFader().forceIn();
	}
	
	/**
	 * With exclusive set the selection is cleared before the null check, so selectIcon(null, true)
	 * simply deselects everything; an icon already active is left as is.
	 */
	public void selectIcon(CombatIcon icon, boolean exclusive) {
		if (exclusive) {
			deselectAll();
		}
		
		if (icon == null) return;
		
		SelectionEntry entry = null;
		for (SelectionEntry e : activeEntries) {
			if (e.icon == icon) {
				entry = e;
				break;
			}
		}
		
		if (entry != null) return;
		
		entry = new SelectionEntry(icon);
		entry.fader.fadeIn();
		activeEntries.add(entry);
		icon.setSelected(true);
	}
	
	
	/**
	 * Clears the selected flag on every icon iconManager knows, not only the ones in
	 * activeEntries.
	 */
	public void deselectAll() {
		for (CombatIcon icon : iconManager.getIcons().values()) {
			icon.setSelected(false);
		}
		
		for (SelectionEntry entry : activeEntries) {
			entry.fader.fadeOut();
			fadingEntries.add(entry);
		}
		activeEntries.clear();
	}
	
	/**
	 * Returns null for an empty or multiple selection.
	 */
	public CombatIcon getSingleSelectedIcon() {
		if (activeEntries.size() != 1) return null;
		SelectionEntry entry = activeEntries.get(0);
		return entry.icon;
	}
	public List<CombatIcon> getSelectedIcons() {
		List<CombatIcon> result = new ArrayList<CombatIcon>();
		for (SelectionEntry entry : activeEntries) {
			result.add(entry.icon);
		}
		return result;
	}
	/**
	 * Keeps only icons whose fleet unit exists and belongs to the player, so enemy or non-unit
	 * icons are dropped.
	 */
	public List<CombatFleetManager.FleetUnit> getSelectedFleetMembers() {
		List<CombatIcon> selection = getSelectedIcons();
		List<CombatFleetManager.FleetUnit> result = new ArrayList<CombatFleetManager.FleetUnit>();
		for (CombatIcon icon : selection) {
			CombatFleetManager.FleetUnit member = IconManager.getFleetMemberForIcon(icon);
			if (member != null && member.getOwner() == CombatEngine.getInstance().getPlayerId()) {
				result.add(member);
			}
		}
		return result;
	}
	/**
	 * The ship's original owner picks the fleet manager; non-ship icons or a missing manager give
	 * null.
	 */
	public CombatFleetManager.FleetUnit getSingleFleetMember() {
		CombatIcon icon = getSingleSelectedIcon();
		if (icon == null) return null;
		
		Object target = icon.getEntity();
		if (target instanceof Ship) {
			Ship s = (Ship) target;
			int owner = s.getOriginalOwner();
			CombatFleetManager m = CombatEngine.getInstance().getFleetManager(owner);
			if (m != null) {
				return m.getDeployedFleetMember(s);
			}
		}
		return null;
	}
	
	public CombatTask.DisplayableTask getSingleTask() {
		CombatIcon icon = getSingleSelectedIcon();
		if (icon == null) return null;
		
		Object target = icon.getEntity();
		if (target instanceof CombatTask.DisplayableTask) {
			return (CombatTask.DisplayableTask) target;
		} else if (target instanceof Ship) {
			// A selected ship yields its deployed fleet unit, returned here as the displayable
			// task.
			return getSingleFleetMember();
		}
		
		return null;
	}

	/**
	 * Fading entries are drawn after active ones.
	 */
	public void renderAll(float zoom, float alphaMult) {
		for (SelectionEntry entry : activeEntries) {
			entry.render(zoom, alphaMult, false);
		}
		for (SelectionEntry entry : fadingEntries) {
			entry.render(zoom, alphaMult, false);
		}
	}
	
	public void advanceAll(float amount) {
		// Removals are collected and applied after each loop so neither list is modified while it
		// is being iterated; the list is cleared and reused for the second pass.
		List<SelectionEntry> scheduledForRemoval = new LinkedList<SelectionEntry>();
		for (SelectionEntry entry : activeEntries) {
			entry.advance(amount);
			
			// An entry whose target key has left the icon map is faded out and retired, but the
			// icon's selected flag is not touched here.
			if (!iconManager.getIcons().containsKey(getSelectionTarget(entry.icon))) {
				entry.fader.fadeOut();
				fadingEntries.add(entry);
				scheduledForRemoval.add(entry);
			}
		}
		activeEntries.removeAll(scheduledForRemoval);
		scheduledForRemoval.clear();
		
		for (SelectionEntry entry : fadingEntries) {
			entry.advance(amount);
			// An entry is discarded only once its brightness reaches exactly zero.
			if (entry.fader.getBrightness() == 0) {
				scheduledForRemoval.add(entry);
			}
		}
		fadingEntries.removeAll(scheduledForRemoval);
	}
}
