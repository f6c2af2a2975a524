/*
 * Loads all shipped specs before each test and spot-checks hulls, weapons, projectiles, missiles
 * and variants, including derived values such as shield upkeep and flux per second. It also checks
 * that a weapon file's three impact-sound flags are read separately. Running loadAll again reloads
 * only a kind whose specs were cleared, and specs already loaded stay the same objects.
 */
package com.fs.starfarer.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.combat.ShieldAPI.ShieldType;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.BeamWeaponSpec;
import com.fs.starfarer.loading.specs.HullSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.loading.specs.MissileSpec;
import com.fs.starfarer.loading.specs.ProjectileSpec;
import com.fs.starfarer.loading.specs.SoundSet;
import com.fs.starfarer.loading.specs.WeaponSpec;

import java.awt.Color;

import org.junit.Before;
import org.junit.Test;

public class SpecStoreTest {
	
	@Before
	public void load() throws Exception {
		// loadAll runs before every test; as the last test shows, kinds already loaded are left in
		// place.
		SpecStore.loadAll(null);
	}
	
	@Test
	public void shippedDataLoads() throws Exception {
		HullSpec kestrel = HullSpecStore.getSpec("kestrel");
		assertEquals(HullSize.FRIGATE, kestrel.getHullSize());
		assertEquals(ShieldType.FRONT, kestrel.getShieldSpec().getType());
		// shield upkeep is a fraction of dissipation: 0.4 * 120
		assertEquals(48f, kestrel.getShieldSpec().getUpkeepCost(), 0.001f);
		// Slot WS1 must be a turret, and the colour of the first engine slot's style must match
		// exactly.
		assertTrue(kestrel.getWeaponSlot("WS1").isTurret());
		assertEquals(new Color(255, 170, 90), kestrel.getEngineSlots().get(0).getStyle().getColor());
		// The _Hull variant is expected to be named Custom.
		assertEquals("Custom", HullVariantIndex.getHullVariant("kestrel_Hull").getDisplayName());
		
		WeaponSpec cannon = WeaponSpecRegistry.getWeaponSpec("autocannon");
		// The weapon's projectile must be the very object registered under autocannon_shot, not a
		// copy.
		assertSame(WeaponSpecRegistry.getSpec("autocannon_shot"), cannon.getProjectileSpec());
		assertTrue(cannon.getProjectileSpec() instanceof ProjectileSpec);
		// a burst of 2 shots of 20 flux every 0.4 + 0.1 seconds
		assertEquals(80f, cannon.getDerivedStats().getFluxPerSecond(), 0.001f);
		BeamWeaponSpec laser = WeaponSpecRegistry.getWeaponSpec("laser");
		assertEquals(150f, laser.getDamage(), 0.001f);
		// The missile rack's projectile is a MissileSpec, which wraps its own projectile spec
		// carrying the engine settings.
		MissileSpec missile = (MissileSpec) ((WeaponSpec) WeaponSpecRegistry.getWeaponSpec("missile_rack")).getProjectileSpec();
		assertEquals(450f, missile.getProjectileSpec().getEngineSpec().getMaxSpeed(), 0.001f);
		// an engine style that is not an EngineStyle name comes from engine_styles.json
		assertEquals(new Color(255, 120, 60), missile.getProjectileSpec().getEngineSlots().get(0).getStyle().getColor());
		
		HullVariantSpec bastion = HullVariantIndex.getHullVariant("bastion_Standard");
		// The bastion variant's first wing is gnat_wing, and the variant has three weapon groups.
		assertEquals("gnat_wing", bastion.getWing(0).getId());
		assertEquals(3, bastion.getWeaponGroups().size());
	}
	
	@Test
	public void impactSoundFlagsAreReadSeparately() throws Exception {
		// One extra weapon file is loaded directly. It sets only the shield-impact flag, and the
		// checks confirm this does not turn on the other two flags.
		WeaponSpecLoader.loadWeaponSpec("data/test/flags.wpn");
		BaseWeaponSpec spec = WeaponSpecRegistry.getWeaponSpec("test_flags");
		assertTrue(spec.isNoShieldImpactSounds());
		assertFalse(spec.isNoImpactSounds());
		assertFalse(spec.isNoNonShieldImpactSounds());
	}
	
	@Test
	public void loadAllReloadsOnlyAClearedKind() throws Exception {
		// The hull is taken before the reload so assertSame can show hulls were not reloaded.
		HullSpec kestrel = HullSpecStore.getSpec("kestrel");
		// Only SoundSet specs are cleared; loadAll must bring them back and leave the hull as the
		// same instance.
		SpecStore.clearSpecs(SoundSet.class);
		SpecStore.loadAll(null);
		assertTrue(SpecStore.hasSpec(SoundSet.class, "laser_fire"));
		assertSame(kestrel, HullSpecStore.getSpec("kestrel"));
	}
}
