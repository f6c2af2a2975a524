/*
 * Builds combat Ship objects from a hull variant spec, and builds station modules for an existing
 * ship. createShip runs in a fixed order. The commander's fleetwide skills and the member's buffs
 * adjust the stats. The Ship then gets its sprite, hitpoints and launch bays. createWeapon makes a
 * weapon for each fitted slot. Weapon groups are settled on the spec and rebuilt as live groups.
 * Shield, name and hull mod effects follow, then engine, armor and flux state are set up.
 * createStationModules calls createShip once per module slot and adds each result to the running
 * CombatEngine.
 */
package com.fs.starfarer.loading.specs;

import com.fs.graphics.TextureLoader;
import com.fs.starfarer.api.campaign.BuffManagerAPI;
import com.fs.starfarer.api.combat.CombatEngineLayers;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.loading.WeaponGroupSpec;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ShipStats;
import com.fs.starfarer.combat.entities.ship.weaponrender.CombatWeapon;
import com.fs.starfarer.combat.entities.ship.weaponrender.LaunchBay;
import com.fs.starfarer.combat.entities.ship.weaponrender.PulseWeapon;
import com.fs.starfarer.combat.entities.ship.weaponrender.ShipWeapon;
import com.fs.starfarer.combat.entities.ship.weaponrender.WeaponSlotRenderer;
import com.fs.starfarer.combat.systems.ShieldSystem;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.combat.systems.WeaponGroup;
import com.fs.starfarer.launcher.ModManager;
import com.fs.starfarer.loading.ShipNameStore;
import com.fs.starfarer.rpg.Person;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

public class ShipFactory extends java.lang.Object {
    
    public ShipFactory() {
        super();
    }
    
    /**
     * Fleet member whose only real content is the ShipStats given to its constructor. Every other
     * getter returns null, zero or false, and every setter does nothing. createShip hands it to
     * member buffs so that a buff's apply call changes the new ship's stats and no campaign
     * member.
     */
    public static class StubFleetMember extends java.lang.Object implements com.fs.starfarer.api.fleet.FleetMemberAPI {
        
        /**
         * Stats of the ship being built; the stub's single piece of state, returned by getStats.
         */
        private com.fs.starfarer.combat.entities.ship.ShipStats stats = null;
        
        public StubFleetMember(com.fs.starfarer.combat.entities.ship.ShipStats stats) {
            super();
            this.stats = stats;
        }
        
        public boolean canBeDeployedForCombat() {
            return false;
        }
        
        public boolean canBeRepaired() {
            return false;
        }
        
        public float getAverageCrewLevel() {
            return 0;
        }
        
        public float getBaseBuyValue() {
            return 0;
        }
        
        public float getBaseSellValue() {
            return 0;
        }
        
        public com.fs.starfarer.api.campaign.BuffManagerAPI getBuffManager() {
            return null;
        }
        
        public com.fs.starfarer.api.characters.PersonAPI getCaptain() {
            return null;
        }
        
        public float getCargoCapacity() {
            return 0;
        }
        
        public com.fs.starfarer.api.fleet.CrewCompositionAPI getCrewComposition() {
            return null;
        }
        
        public float getCrewFraction() {
            return 0;
        }
        
        public float getDeployCost() {
            return 0;
        }
        
        public float getDeployCostSupplies() {
            return 0;
        }
        
        public com.fs.starfarer.api.characters.PersonAPI getFleetCommander() {
            return null;
        }
        
        public com.fs.starfarer.api.campaign.FleetDataAPI getFleetData() {
            return null;
        }
        
        public int getFleetPointCost() {
            return 0;
        }
        
        public float getFuelCapacity() {
            return 0;
        }
        
        public float getFuelUse() {
            return 0;
        }
        
        public java.lang.String getHullId() {
            return null;
        }
        
        public com.fs.starfarer.api.combat.ShipHullSpecAPI getHullSpec() {
            return null;
        }
        
        public java.lang.String getId() {
            return null;
        }
        
        public float getMaxCrew() {
            return 0;
        }
        
        public float getMemberStrength() {
            return 0;
        }
        
        public float getMinCrew() {
            return 0;
        }
        
        public float getNeededCrew() {
            return 0;
        }
        
        public int getNumFightersInWing() {
            return 0;
        }
        
        public int getNumFlightDecks() {
            return 0;
        }
        
        public int getOwner() {
            return 0;
        }
        
        public com.fs.starfarer.api.fleet.RepairTrackerAPI getRepairTracker() {
            return null;
        }
        
        public int getReplacementChassisCount() {
            return 0;
        }
        
        public java.lang.String getShipName() {
            return null;
        }
        
        public java.lang.String getSpecId() {
            return null;
        }
        
        /**
         * The one member here that returns live data, so buffs that go through getStats reach the
         * ship under construction.
         */
        public com.fs.starfarer.api.combat.MutableShipStatsAPI getStats() {
            return stats;
        }
        
        public com.fs.starfarer.api.fleet.FleetMemberStatusAPI getStatus() {
            return null;
        }
        
        public com.fs.starfarer.api.fleet.FleetMemberType getType() {
            return null;
        }
        
        public com.fs.starfarer.api.combat.ShipVariantAPI getVariant() {
            return null;
        }
        
        public boolean isCapital() {
            return false;
        }
        
        public boolean isCarrier() {
            return false;
        }
        
        public boolean isCivilian() {
            return false;
        }
        
        public boolean isCruiser() {
            return false;
        }
        
        public boolean isDestroyer() {
            return false;
        }
        
        public boolean isFighterWing() {
            return false;
        }
        
        public boolean isFlagship() {
            return false;
        }
        
        public boolean isFrigate() {
            return false;
        }
        
        public boolean isMothballed() {
            return false;
        }
        
        public boolean needsRepairs() {
            return false;
        }
        
        public void setCaptain(com.fs.starfarer.api.characters.PersonAPI captain) {
        }
        
        public void setFlagship(boolean isFlagship) {
        }
        
        public void setOwner(int owner) {
        }
        
        public void setShipName(java.lang.String name) {
        }
        
        public void setStatUpdateNeeded(boolean needed) {
        }
        
        public void setVariant(com.fs.starfarer.api.combat.ShipVariantAPI variant, boolean withMods, boolean withRefit) {
        }
        
        public float getDeploymentPointsCost() {
            return 0;
        }
        
        public float getDeploymentCostSupplies() {
            return 0;
        }
        
        public float getBaseDeployCost() {
            return 0;
        }
        
        public boolean isAlly() {
            return false;
        }
        
        public void setAlly(boolean ally) {
        }
        
        public com.fs.starfarer.api.characters.PersonAPI getFleetCommanderForStats() {
            return null;
        }
        
        public void setFleetCommanderForStats(com.fs.starfarer.api.characters.PersonAPI fleetCommanderForStats) {
        }
        
        public void updateStats() {
        }
        
        public boolean isStation() {
            return false;
        }
        
        public com.fs.starfarer.api.combat.ShipVariantAPI getModuleVariant(java.lang.String slotId) {
            return null;
        }
        
        public void setModuleVariant(java.lang.String slotId, com.fs.starfarer.api.combat.ShipVariantAPI variant) {
        }
        
        public float getBaseDeploymentCostSupplies() {
            return 0;
        }
        
        public float getBaseValue() {
            return 0;
        }
        
        public java.lang.String getSpriteOverride() {
            return null;
        }
        
        public java.lang.Boolean getUseSpriteOverrideActualSize() {
            return null;
        }
        
        public void setSpriteOverride(java.lang.String spriteOverride) {
        }
        
        public void setUseSpriteOverrideActualSize(java.lang.Boolean useSpriteOverrideActualSize) {
        }
        
        public org.lwjgl.util.vector.Vector2f getOverrideSpriteSize() {
            return null;
        }
        
        public void setOverrideSpriteSize(org.lwjgl.util.vector.Vector2f overrideSpriteSize) {
        }
        
        public java.util.Map<java.lang.String,java.lang.Integer> getAmmoStateAtEndOfLastEngagement() {
            return null;
        }

		public void resetAmmoState() {
		}
    }
    
    /**
     * Shorthand that applies mods and passes no fleet member. With no member, the ship's id comes
     * from the hull name hash and no launch bays are built.
     */
    public static Ship createShip(HullVariantSpec hullVariant,
                                  Person captain,
                                  Person originalCommander) {
        return createShip(hullVariant, true, captain, originalCommander, null);
    }
    
    /**
     * Same as the overload above but keeps the fleet member, so the member's buffs, id and launch
     * bays are used.
     */
    public static Ship createShip(HullVariantSpec hullVariant,
            Person captain,
            Person originalCommander,
            com.fs.starfarer.campaign.fleet.FleetMember originalMember) {
    	return createShip(hullVariant, true, captain, originalCommander, originalMember);
    }
    
    /**
     * The id argument is passed on as the ship's name, which stops a random name from being
     * picked. Mods are applied and weapon groups may be auto-assigned.
     */
    public static Ship createShip(HullVariantSpec spec, String id, String shipNamePrefix, Person captain, Person commander,
    							  com.fs.starfarer.campaign.fleet.FleetMember member) {
    	return createShip(spec, id, shipNamePrefix, true, true, captain, commander, member);
    }

    /**
     * Passes null name and prefix, so a non-fighter ship always gets a random name from
     * ShipNameStore.
     */
    public static Ship createShip(HullVariantSpec hullVariant,
                                  boolean applyMods,
                                  Person captain,
                                  Person originalCommander,
                                  com.fs.starfarer.campaign.fleet.FleetMember originalMember) {
    	return createShip(hullVariant, null, null, applyMods, true, captain, originalCommander, originalMember);
    }
    
    public static Ship createShip(HullVariantSpec spec, 
    		String name,
    		String shipNamePrefix,
    		boolean applyMods,
    		boolean autoAssignGroupsIfNeeded,
    		Person captain,
    		Person commander,
    		com.fs.starfarer.campaign.fleet.FleetMember member) {
        // Stats start from the variant spec, then fleetwide commander effects for this hull size
        // are layered on before the Ship exists.
        ShipStats stats = ShipStats.create(spec);
        if (commander != null) {
            commander.getStats().applyFleetwideToStats(stats,
                                                       spec.getHullSize());
        }
        // Buffs are applied only when there is a member with a buff manager. Each buff receives
        // the stub, so its changes land on these stats.
        if (member != null && member.getBuffManager() != null) {
        	StubFleetMember fake = new StubFleetMember(stats);
        	for (BuffManagerAPI.Buff buff : member.getBuffManager().getBuffs()) {
        		buff.apply(fake);
        	}
        }
        String id = null;
        if (member == null) {
        	// Without a member, the id is the decimal text of the hull name's hashCode. For
        	// example, a hash of 12345 gives "12345", so every memberless ship of one hull shares
        	// an id.
        	id = "" + new String(spec.getHullSpec().getHullName()).hashCode();
        }
        Ship ship = new Ship(stats, spec, applyMods, captain, member == null ? id : member.getId());
        // A captain is recorded as the original captain only if it has stats; the captain is still
        // passed to the Ship constructor either way.
        if (captain != null && captain.getStats() != null) {
            ship.setOriginalCaptain(captain);
        }
        if (commander != null) {
            ship.setFleetCommander(commander);
        }
        ShipSpriteSpec spriteSpec = spec.getHullSpec().getSpriteSpec();
        ship.getSprite().setTexture(TextureLoader.getTexture(spriteSpec.getSpriteName()));
        ship.getSprite().setCenter(spriteSpec.getCenterX(),
                                   spriteSpec.getCenterY());
        ship.getSprite().setSize(spriteSpec.getWidth(),
                                 spriteSpec.getHeight());
        // Collision radius comes from the sprite spec and is also used below to place fallback
        // launch points. Bounds are cloned so the ship can change its copy without touching the
        // shared spec.
        ship.setCollisionRadius(spriteSpec.getCollisionRadius());
        if (spriteSpec.getBounds() != null) {
            ship.setBounds(spriteSpec.getBounds().clone());
        }
        FloatPair armorStats = spec.getHullSpec().getArmorSpec();
        // Max hitpoints are the first value of the hull's armor pair run through the hull bonus
        // stat. The ship then starts at full hitpoints and facing 0.
        ship.setMaxHitpoints(ship.getMutableStats().getHullBonus().computeEffective(armorStats.getFirst()));
        ship.setFacing(0);
        ship.setHitpoints(ship.getMaxHitpoints());

        // Launch bays are built only for a real member that is not crash-mothballed. Each fighter
        // bay index with a wing spec gets one bay, and indices without a wing are skipped.
        if (member != null && !member.getRepairTracker().isCrashMothballed()) {
	        List launchBaysSlotIds = spec.getLaunchBaysSlotIds();
	        for (int i = 0; i < ship.getNumFighterBays(); i++) {
	        	FighterWingSpec wingSpec = spec.getWing(i);
	        	if (wingSpec == null) continue;
	        	WeaponSlot pickedLaunchBaySlot = null;
	        	if (launchBaysSlotIds.size() > 0) {
	        		// Bays cycle through the defined launch bay slot ids. With 3 bays and 2 slot
	        		// ids, bays 0, 1 and 2 use slots 0, 1 and 0.
	        		pickedLaunchBaySlot = (WeaponSlot) spec.getSlot((String) launchBaysSlotIds.get(i % launchBaysSlotIds.size()));
	        	} else {
	        		// no launch bay slots defined: build one with launch points around the ship's center
		        	float dist = ship.getCollisionRadius() * 0.2f;
		        	// Launch points sit at a fifth of the collision radius on four sides. A radius
		        	// of 100 gives points at (20,0), (0,20), (-20,0) and (0,-20). Slot and point
		        	// names carry the bay index to keep them distinct.
		        	WeaponSlot fakeLaunchBaySlot = new WeaponSlot("fake" + i, WeaponAPI.WeaponType.SYSTEM,
		        			WeaponAPI.WeaponSize.SMALL, WeaponSlot.MountType.HARDPOINT, new Vector2f(),
		        			new NamedPosition("fake1" + i, new Vector2f(dist, 0)),
		        			0, 30f);
	        		fakeLaunchBaySlot.addLaunchPoint(new NamedPosition("fake2" + i, new Vector2f(0, dist)));
	        		fakeLaunchBaySlot.addLaunchPoint(new NamedPosition("fake3" + i, new Vector2f(-dist, 0)));
	        		fakeLaunchBaySlot.addLaunchPoint(new NamedPosition("fake4" + i, new Vector2f(0, -dist)));
	        		pickedLaunchBaySlot = fakeLaunchBaySlot;
	        	}
	        	LaunchBay launchBay = new LaunchBay(wingSpec, pickedLaunchBaySlot, ship);
	        	ship.addLaunchBay(launchBay);
	        }
        }
        
        // use slots assigned in spec
        // note: weapon related stats not yet applied, since mods not yet applied
        Map fittedModules = new HashMap();
        // Each fitted slot must exist on the hull, or creation fails with hull, variant, slot and
        // weapon ids in the message. Station module slots are skipped, so they never enter
        // fittedModules and groups get no weapon from them.
        for (String slotId : spec.getAllFittedSlots()) {
            WeaponSlot slot = spec.getHullSpec().getWeaponSlot(slotId);
            BaseWeaponSpec weaponSpec = spec.getWeaponSpec(slotId);
            if (slot == null) {
                throw new RuntimeException(
                            String.format(
                                "Ship hull [%s] variant [%s]: slot id [%s] not found for weapon [%s]",
                                spec.getHullSpec().getHullId(),
                                spec.getHullVariantId(),
                                slotId,
                                weaponSpec.getWeaponId()));
            } else if (slot.isStationModule()) { // let's not try to instantiate a weapon in modules
            	continue;
            }
            WeaponSlotRenderer module = createWeapon(weaponSpec, slot, ship);
            // A null result means createWeapon did not recognise the spec type, or found no spec.
            if (module == null) {
                throw new RuntimeException("Could not instantiate weapon from spec [" +
                                            (weaponSpec == null ? "none in slot " + slotId : weaponSpec.getClass()) + "]");
            }
            ship.addFittedModule(module);
            // fittedModules maps slot id to the created module so that weapon group specs, which
            // list slot ids, can find their weapons below.
            fittedModules.put(slotId, module);
        }
        
        boolean hadGroups = !spec.getWeaponGroups().isEmpty();
        // By operator precedence this reads isFighter or (auto-assign disabled and groups exist).
        // Fighters keep their groups untouched. A non-fighter with groups and auto-assign disabled
        // only has its leftover weapons assigned. Otherwise groups are regenerated when there are
        // none, when some weapons are unassigned, or when there is exactly one group. Two or more
        // complete groups are kept as they are.
        if (ship.isFighter() || (!autoAssignGroupsIfNeeded || !spec.isMayAutoAssignWeapons()) && hadGroups) {
        	if (!ship.isFighter()) {
        		spec.assignUnassignedWeapons();
        	}
        } else if (hadGroups == false || spec.hasUnassignedWeapons() || spec.getWeaponGroups().size() == 1) {
        	spec.autoGenerateWeaponGroups();
        }
        
        int numGroups = 0;
        // Live groups are rebuilt from the settled spec. Only modules that are Weapon instances
        // join a group, and slot ids with no fitted module add nothing.
        for (WeaponGroupSpec groupSpec : spec.getWeaponGroups()) {
            WeaponGroup group = new WeaponGroup();
            group.setType(groupSpec.getType());
            for (String slotId : groupSpec.getSlots()) {
                WeaponSlotRenderer module = (WeaponSlotRenderer) fittedModules.get(slotId);
                if (module instanceof Weapon) {
                    group.addWeapon((Weapon) module);
                }
            }
            // A group with no weapons is dropped, and only added groups can have autofire switched
            // on by default.
            if (!group.getWeapons().isEmpty()) {
                ship.addGroup(group);
                if (groupSpec.isAutofireOnByDefault()) {
                    group.toggleOn();
                }
                numGroups++;
            }
        }

        // Engine slots are added to the ship's existing location list rather than replacing it.
        for (EngineSlot slot : spec.getHullSpec().getEngineSlots()) {
            ship.getEngineLocations().add(slot);
        }
        
        ShieldSpec shieldSpec = spec.getHullSpec().getShieldSpec();
        // NONE and PHASE shield types both leave the ship without a ShieldSystem.
        if (shieldSpec == null || shieldSpec.getType() == ShieldAPI.ShieldType.NONE ||
                shieldSpec.getType() == ShieldAPI.ShieldType.PHASE) {
        	// no shields
        } else {
            ShieldSystem shieldSystem = new ShieldSystem(
                            shieldSpec,
                            shieldSpec.getArc(),
                            shieldSpec.getRadius(),
                            shieldSpec.getUpkeepCost(),
                            shieldSpec.getFluxPerDamageAbsorbed(),
                            shieldSpec.getType(),
                            ship);
            shieldSystem.setInnerColor(shieldSpec.getInnerColor());
            shieldSystem.setRingColor(shieldSpec.getRingColor());
            shieldSystem.setCenter(shieldSpec.getCenterX(), shieldSpec.getCenterY());
            ship.setShield(shieldSystem);
        }

        ship.setMaxViewOffset(spec.getHullSpec().getMaxViewOffset());

        // Fighters are never named. An explicit name wins, then a random name with the given
        // prefix, then a plain random name.
        if (!ship.isFighter()) {
        	if (name == null) {
        		if (shipNamePrefix != null) {
        			name = ShipNameStore.getRandomShipNameWithPrefix(ship, shipNamePrefix);
        		} else {
        			name = ShipNameStore.getRandomShipName(ship);
        		}
        	}
        	ship.setName(name);
        }
        
        if (applyMods) {
            // apply mods; modification and creation are separated
            for (ModSpec modSpec : spec.getAllMods()) {
                modSpec.getEffect().applyEffectsAfterShipCreation(ship,
                                                                  modSpec.getId());
            }
        }
        
        // These steps come after hull mods have run, so engine components, the armor component map
        // and flux values are built from the ship as the mods left it.
        ship.getEngineController().initDamageableEngineComponents();
        
        ship.getArmorGrid().buildComponentMap();
        ship.getFluxTracker().updateFluxValuesFromStats();
        
        ship.setColor(java.awt.Color.white);
        
        return ship;
    }
    
    /**
     * Sets the slot's relative position from the ship's facing, and the parent slot's from facing
     * plus the slot angle. For example, facing 90 with slot angle 30 gives the parent slot 120.
     */
    public static void computeSlotPositions(Ship ship,
                                            WeaponSlot slot,
                                            WeaponSlot parentSlot) {
        slot.computeRelativePosition(ship.getFacing());
        parentSlot.computeRelativePosition(ship.getFacing() + slot.getAngle());
    }
    
    /**
     * Creates one ship per station module slot of the station's variant. Modules attach to parent
     * when one is given and to the station otherwise. Module variants still come from the
     * station's own fleet member.
     */
    public static void createStationModules(Ship station, Ship parent) {
    	HullVariantSpec stationSpec = station.getVariant();
    	int moduleCount = 0;
    	FleetMember stationFleetMember = (FleetMember) station.getFleetMember();
    	Ship moduleParent = station;
    	if (parent != null) {
    		moduleParent = parent;
    	}
    	boolean createdModule = false;
    	for (String slotId : stationSpec.getStationModules().keySet()) {
    		WeaponSlot slot = stationSpec.getHullSpec().getWeaponSlot(slotId);
    		// Slots that are not station modules, or that have no module id on the variant, are
    		// skipped.
    		if (!slot.isStationModule() || stationSpec.getStationModuleId(slot.getId()) == null) continue;
    		int owner = moduleParent.getOwner();
            
    		HullVariantSpec variant = stationFleetMember.getVariant().getModuleVariant(slot.getId());
    		// Each module gets its own fleet member under the parent's owner. Because this member
    		// is non-null, createShip uses its id and may build launch bays.
    		FleetMember member = new FleetMember(owner, variant, FleetMemberType.SHIP);
    		member.setShipName("temp");
    		++moduleCount;

    		// Captain and fleet commander are taken from the module parent, and mods are applied.
    		Ship ship = createShip(variant, true, moduleParent.getCaptain(), moduleParent.getFleetCommander(), member);
            
    		member.updateStatsBasedOnCrew(ship.getStats());
    		
    		ship.setOwner(owner);
    		// The module takes the parent's current combat readiness, applied both to its stats
    		// and to the ship itself.
    		float cr = moduleParent.getCurrentCR();
    		com.fs.starfarer.campaign.fleet.RepairTracker.applyCRToStats(cr, ship.getStats(), ship.getHullSize());
    		com.fs.starfarer.campaign.fleet.RepairTracker.applyCRToShip(cr, ship);
    		// The module is listed as deployed in the owner's fleet manager and added to the
    		// engine, so it takes part in combat as its own unit.
    		CombatFleetManager.FleetUnit fleetUnit = new CombatFleetManager.FleetUnit(member, ship);
    		CombatEngine.getInstance().getFleetManager(owner).getDeployed().add(fleetUnit);
    		CombatEngine.getInstance().addObject(ship);
    		
    		// Facing and location are worked out from the parent's state and the slot, the
    		// location also using the module's own offset.
    		ship.setFacing(slot.computeMidArcAngle(moduleParent));
    		ship.getLocation().set(slot.computePosition(moduleParent, ship.getModuleOffset()));
    		// Parent and slot are set here, before the AI pick below, which depends on them.
    		ship.setParentStation(moduleParent);
		    ship.setStationSlot(slot);
    		// picked once the module knows its slot, so that it gets the module's AI
    		ship.setShipAI(ModManager.getInstance().pickShipAIPlugin(member, ship));

		    // adopt allegiance of parent ship
			ship.setAlly(moduleParent.isAlly());
			// Both the ship and its member copy the parent's ally flag, so the module fights on
			// the parent's side.
			member.setAlly(moduleParent.isAlly());
		    
    		// The parent keeps every created module in its child list.
    		moduleParent.getChildModules().add(ship);
    		createdModule = true;
    	}
    	// The station weapons layer is added to the parent once, and only if at least one module
    	// was created.
    	if (createdModule) {
    		moduleParent.getActiveLayers().add(CombatEngineLayers.STATION_WEAPONS_LAYER);
    	}
    }

    /**
     * Picks the runtime weapon class from the spec type. The pulse check excludes pulse specs from
     * the beam branch, so any PulseWeaponSpec becomes a PulseWeapon even if it is also a
     * BeamWeaponSpec. A null spec or any other type returns null, which createShip turns into an
     * exception.
     */
    public static WeaponSlotRenderer createWeapon(BaseWeaponSpec weaponSpec,
                                          WeaponSlot slot,
                                          Ship ship) {
        WeaponSlotRenderer weapon = null;

        if ((weaponSpec instanceof BeamWeaponSpec) && 
                !(weaponSpec instanceof PulseWeaponSpec)) {
            BeamWeaponSpec spec = (BeamWeaponSpec) weaponSpec;
            weapon = new CombatWeapon(spec, slot, ship);
        } else if (weaponSpec instanceof PulseWeaponSpec) {
            PulseWeaponSpec spec = (PulseWeaponSpec) weaponSpec;
            weapon = new PulseWeapon(spec, slot, ship);
        } else if (weaponSpec instanceof WeaponSpec) {
            WeaponSpec spec = (WeaponSpec) weaponSpec;
            weapon = new ShipWeapon(spec, slot, ship);
        }

        return weapon;
    }
}
