/*
 * Reads every loaded hull and weapon spec once in the constructor, drops the ones that do not
 * belong, sorts the rest by name and wraps each in a CodexEntry. Each filter compares one string
 * field of a node. Ships are filtered on the type field, which holds the hull size name. Weapons
 * are filtered on the type field, or on the description field, which holds the size name.
 */
package com.fs.starfarer.codex;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.HullSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/**
 * The codex's contents, built from the loaded specs: a root with a Ships category (filtered by
 * hull size) and a Weapons category (filtered by type, and by size in a second group).
 */
public class CodexData {

	/**
	 * Matches the nodes whose field holds the wanted value.
	 */
	public static class FieldFilter extends CodexFilter {
		private final Function<CodexNode, String> field;
		private final String wanted;

		public FieldFilter(String label, int group, Function<CodexNode, String> field, String wanted) {
			super(label, true, group);
			this.field = field;
			this.wanted = wanted;
		}

		@Override
		public boolean matches(CodexNode value) {
			// wanted is compared first, so a node whose field is null simply fails to match.
			return wanted.equals(field.apply(value));
		}
	}

	private CodexCategory root = new CodexCategory("Codex");

	public CodexData() {
		CodexCategory ships = new CodexCategory("Ships");
		List<HullSpec> hulls = new ArrayList<HullSpec>();
		for (Object spec : SpecStore.getAllSpecs(HullSpec.class).values()) {
			HullSpec hull = (HullSpec) spec;
			// Fighters and hulls without a name are left out; the name check also keeps the sort
			// below from meeting a null.
			if (hull.getHullSize() != HullSize.FIGHTER && hull.getHullName() != null) hulls.add(hull);
		}
		Collections.sort(hulls, Comparator.comparing(HullSpec::getHullName));
		for (HullSpec hull : hulls) {
			// The entry's type is the name of the hull size constant, which the filters below
			// compare against.
			ships.addEntry(new CodexEntry(hull.getHullName(), hull.getHullSize().name(),
					hull.getDesignation(), hull.getHullId(), hull));
		}
		for (HullSize size : new HullSize[] {HullSize.FRIGATE, HullSize.DESTROYER, HullSize.CRUISER, HullSize.CAPITAL_SHIP}) {
			// All four hull-size filters share group 0.
			ships.addFilter(new FieldFilter(label(size.name()), 0, CodexNode::getType, size.name()));
		}
		root.addChild(ships);

		CodexCategory weapons = new CodexCategory("Weapons");
		List<BaseWeaponSpec> specs = new ArrayList<BaseWeaponSpec>();
		for (Object spec : SpecStore.getAllSpecs(BaseWeaponSpec.class).values()) {
			BaseWeaponSpec weapon = (BaseWeaponSpec) spec;
			// System weapons and unnamed ones are skipped, for the same reason as the hulls.
			if (weapon.getType() != WeaponType.SYSTEM && weapon.getDisplayName() != null) specs.add(weapon);
		}
		Collections.sort(specs, Comparator.comparing(BaseWeaponSpec::getDisplayName));
		for (BaseWeaponSpec weapon : specs) {
			weapons.addEntry(new CodexEntry(weapon.getDisplayName(), weapon.getType().name(),
					weapon.getSize().name(), weapon.getWeaponId(), weapon));
		}
		for (WeaponType type : new WeaponType[] {WeaponType.BALLISTIC, WeaponType.ENERGY, WeaponType.MISSILE}) {
			weapons.addFilter(new FieldFilter(label(type.name()), 0, CodexNode::getType, type.name()));
		}
		for (WeaponSize size : WeaponSize.values()) {
			// The size filters form group 1, apart from the type filters in group 0, and cover
			// every WeaponSize constant.
			weapons.addFilter(new FieldFilter(label(size.name()), 1, CodexNode::getDescription, size.name()));
		}
		root.addChild(weapons);
	}

	/**
	 * "CAPITAL_SHIP" reads "Capital ship".
	 */
	public static String label(String constant) {
		// Every letter is lowered and underscores become spaces before the first letter is raised
		// again.
		String s = constant.toLowerCase().replace('_', ' ');
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public CodexCategory getRoot() {
		return root;
	}
}
