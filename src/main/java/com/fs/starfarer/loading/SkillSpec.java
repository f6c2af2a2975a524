/*
 * Builds a skill definition from JSON. The constructor walks "effectGroups", turning each entry of
 * a group's "effects" array into a SkillEffectSpec and stamping it with the group's governing
 * skill, name, level flag and required level. Unless disabled, it then folds all hullmod-unlock
 * effects into one. Name, description, sprite, order, tags and role flags are not read from the
 * JSON and must be set through setters afterwards. getSynergies derives related skills from the
 * effects' governing skills.
 */
package com.fs.starfarer.loading;

import com.fs.starfarer.api.characters.CharacterStatsSkillEffect;
import com.fs.starfarer.api.characters.DescriptionSkillEffect;
import com.fs.starfarer.api.characters.FleetStatsSkillEffect;
import com.fs.starfarer.api.characters.LevelBasedEffect;
import com.fs.starfarer.api.characters.MarketSkillEffect;
import com.fs.starfarer.api.characters.ShipSkillEffect;
import com.fs.starfarer.api.characters.SkillEffectType;
import com.fs.starfarer.api.characters.SkillSpecAPI;
import com.fs.starfarer.loading.scripts.ScriptStore;
import com.fs.starfarer.loading.specs.ModSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

public class SkillSpec implements SkillSpecAPI {
	/**
	 * The order value is both the primary sort key and the level threshold checked in
	 * getHullmodsAtLevel.
	 */
	public static class HullmodEntry {
		public String hullmodId;
		public int order;
		private HullmodEntry(String hullmodId, int order) {
			this.hullmodId = hullmodId;
			this.order = order;
		}
	}
	
	/**
	 * One effect inside a skill. Only type, script, hullmods and abilities come from the effect's
	 * own JSON; governing skill, name2, level flag and required level are set by the SkillSpec
	 * constructor from the enclosing group.
	 */
	public static class SkillEffectSpec {
		private SkillEffectType type;
		private String script = null;
		private List<HullmodEntry> hullmods = null;
		private List<String> abilities = null;
		private String governingSkill = null;
		
		private boolean basedOnLevel = true;
		private float requiredLevel = 1f;
		
		private String name2 = null;
		
		public SkillEffectSpec(JSONObject json) throws JSONException {
			type = FieldSerializer.readEnum(json, "type", SkillEffectType.class, null);
			
			if (json.has("script")) {
				script = json.getString("script");
			}

			if (json.has("hullmods")) {
				hullmods = new ArrayList<HullmodEntry>();
				JSONObject hullmodsJson = json.getJSONObject("hullmods");
				// Each key of the "hullmods" object is a hullmod id whose integer value becomes
				// its order. The list is sorted right away because JSON object key order is not
				// fixed.
				for (int i = 0; i < hullmodsJson.names().length(); i++) {
					String hullmodId = hullmodsJson.names().getString(i);
					int order = hullmodsJson.getInt(hullmodId);
					hullmods.add(new HullmodEntry(hullmodId, order));
				}
				sortHullmods();
			}
			
			if (json.has("abilities")) {
				abilities = new ArrayList<String>();
				JSONArray abilitiesJson = json.getJSONArray("abilities");
				for (int i = 0; i < abilitiesJson.length(); i++) {
					abilities.add(abilitiesJson.getString(i));
				}
			}
		}

		/**
		 * Sorts by ascending order, then by the hullmods' display names, so on ties each id must
		 * resolve to a ModSpec in SpecStore. For example, orders 2, 1, 1 sort as the two order-1
		 * entries alphabetically, then the order-2 one.
		 */
		public void sortHullmods() {
			if (hullmods == null) return;
			Collections.sort(hullmods, new Comparator<HullmodEntry>() {
				public int compare(HullmodEntry o1, HullmodEntry o2) {
					int diff = o1.order - o2.order;
					if (diff != 0) return diff;
					ModSpec m1 = SpecStore.getSpec(ModSpec.class, o1.hullmodId);
					ModSpec m2 = SpecStore.getSpec(ModSpec.class, o2.hullmodId);
					return m1.getDisplayName().compareTo(m2.getDisplayName());
				}
			});
		}

		public String getGoverningSkill() {
			return governingSkill;
		}

		public SkillEffectType getType() {
			return type;
		}

		/**
		 * Each of these getters makes a new instance of the script class and casts it. Callers
		 * must pick the getter matching the interface that class implements, or the cast throws
		 * ClassCastException.
		 */
		public ShipSkillEffect getShipEffect() {
			return (ShipSkillEffect) ScriptStore.createInstance(script);
		}

		public MarketSkillEffect getMarketEffect() {
			return (MarketSkillEffect) ScriptStore.createInstance(script);
		}

		public CharacterStatsSkillEffect getCharacterStatsEffect() {
			return (CharacterStatsSkillEffect) ScriptStore.createInstance(script);
		}

		public FleetStatsSkillEffect getFleetStatsEffect() {
			return (FleetStatsSkillEffect) ScriptStore.createInstance(script);
		}

		public LevelBasedEffect getLevelBasedEffect() {
			return (LevelBasedEffect) ScriptStore.createInstance(script);
		}

		public DescriptionSkillEffect getDescriptionEffect() {
			return (DescriptionSkillEffect) ScriptStore.createInstance(script);
		}

		public String getScript() {
			return script;
		}

		public List<HullmodEntry> getHullmods() {
			return hullmods;
		}

		public List<String> getAbilities() {
			return abilities;
		}

		/**
		 * Lists hullmods whose order is at or below the level; with orders 1 and 2 at level 1.5,
		 * only the first is returned. Needs hullmods to be set, which happens only when the effect
		 * JSON had a "hullmods" key.
		 */
		public List<String> getHullmodsAtLevel(float level) {
			List<String> results = new ArrayList<String>();
			for (HullmodEntry entry : hullmods) {
				if (entry.order <= level) {
					results.add(entry.hullmodId);
				}
			}
			return results;
		}

		public boolean isBasedOnLevel() {
			return basedOnLevel;
		}

		public void setBasedOnLevel(boolean basedOnLevel) {
			this.basedOnLevel = basedOnLevel;
		}

		public float getRequiredLevel() {
			return requiredLevel;
		}

		public void setRequiredLevel(float requiredLevel) {
			this.requiredLevel = requiredLevel;
		}

		public void setGoverningSkill(String governingSkill) {
			this.governingSkill = governingSkill;
		}

		public String getName2() {
			return name2;
		}

		public void setName2(String name2) {
			this.name2 = name2;
		}

	}
	
	private String skillId;
	private String name;
	
	private String description;
	
	private String governingAptitudeId;
	private String spriteName;
	
	private List<SkillEffectSpec> effects = new ArrayList<SkillEffectSpec>();
	
	private Vector2f prefLoc = new Vector2f();
	private float order;
	
	private boolean combatOfficerSkill = false;
	private boolean admiralSkill = false;
	private boolean adminSkill = false;
	
	private boolean aptitudeEffect = false;
	
	private Set<String> tags = new HashSet<String>();
	
	@SuppressWarnings("unchecked")
	public SkillSpec(JSONObject json) throws JSONException {
		skillId = json.getString("id");
		// Hullmod merging is on unless the JSON sets "compressHullmods" to false.
		boolean compressHullmods = json.optBoolean("compressHullmods", true);
		
		JSONArray effectsJson = json.getJSONArray("effectGroups");
		for (int i = 0; i < effectsJson.length(); i++) {
			JSONObject effectGroup = effectsJson.getJSONObject(i);
			
			// Effects default to being governed by this skill itself. "requiredSkillLevel" is read
			// as an int but stored as a float.
			String governingSkill = effectGroup.optString("governingSkill", skillId);
			String name2 = effectGroup.optString("name", null);
			
			boolean basedOnLevel = effectGroup.optBoolean("effectBasedOnLevel", true);
			int requiredLevel = effectGroup.optInt("requiredSkillLevel", 1);
			
			JSONArray effects = effectGroup.optJSONArray("effects");
			for (int k = 0; effects != null && k < effects.length(); k++) {
				JSONObject effect = effects.getJSONObject(k);
				SkillEffectSpec spec = new SkillEffectSpec(effect);
				spec.setGoverningSkill(governingSkill);
				spec.setName2(name2);
				spec.setBasedOnLevel(basedOnLevel);
				spec.setRequiredLevel(requiredLevel);
				
				this.effects.add(spec);
			}
			
			// merge all hullmod unlock effects into the first one
			if (compressHullmods) {
				SkillEffectSpec curr = null;
				for (Iterator<SkillEffectSpec> iter = this.effects.iterator(); iter.hasNext();) {
					SkillEffectSpec effect = iter.next();
					if (effect.getType() == SkillEffectType.HULLMOD_UNLOCK) {
						if (curr == null) {
							curr = effect;
						} else {
							curr.getHullmods().addAll(effect.getHullmods());
							curr.sortHullmods();
							// Removing through the iterator avoids a
							// ConcurrentModificationException while walking effects.
							iter.remove();
						}
					}
				}
			}
		}
		
		governingAptitudeId = json.getString("governingAptitude");
	}
	
	
	public Set<String> getTags() {
		return tags;
	}

	public void addTag(String tag) {
		tags.add(tag);
	}

	public boolean hasTag(String tag) {
		return tags.contains(tag);
	}

	public boolean isCombatOfficerSkill() {
		return combatOfficerSkill;
	}

	public void setCombatOfficerSkill(boolean combatOfficerSkill) {
		this.combatOfficerSkill = combatOfficerSkill;
	}

	public boolean isAdminSkill() {
		return adminSkill;
	}

	public void setAdminSkill(boolean adminSkill) {
		this.adminSkill = adminSkill;
	}

	public boolean isAdmiralSkill() {
		return admiralSkill;
	}

	public void setAdmiralSkill(boolean admiralSkill) {
		this.admiralSkill = admiralSkill;
	}

	public boolean isAptitudeEffect() {
		return aptitudeEffect;
	}
	
	public void setAptitudeEffect(boolean aptitudeEffect) {
		this.aptitudeEffect = aptitudeEffect;
	}

	public Vector2f getPrefLoc() {
		return prefLoc;
	}

	public void setSpriteName(String spriteName) {
		this.spriteName = spriteName;
	}


	public String getId() {
		return skillId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	/**
	 * Looks the aptitude up in SpecStore on every call rather than caching it.
	 */
	public Aptitude getGoverningAptitude() {
		return SpecStore.getSpec(Aptitude.class, governingAptitudeId);
	}

	public String getGoverningAptitudeId() {
		return governingAptitudeId;
	}

	public String getSpriteName() {
		return spriteName;
	}

	
	public List<SkillEffectSpec> getEffects() {
		return effects;
	}

	/**
	 * Collects the distinct governing skills other than this skill, in effect order. With id "a"
	 * and effects governed by "a", "b", "b", the result is ["b"].
	 */
	public List<String> getSynergies() {
		List<String> synergies = new ArrayList<String>();
		for (SkillEffectSpec spec : effects) {
			String skill = spec.getGoverningSkill();
			if (skillId.equals(skill)) continue;
			if (synergies.contains(skill)) continue;
			synergies.add(skill);
		}
		return synergies;
	}


	public float getOrder() {
		return order;
	}


	public void setOrder(float order) {
		this.order = order;
	}

}
