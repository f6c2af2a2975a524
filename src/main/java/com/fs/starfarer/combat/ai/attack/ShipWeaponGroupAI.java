/*
 * Switches a ship's weapon groups in and out of autofire, running its decisions only when an
 * interval timer elapses rather than on every call. updateWeaponGroups walks the configured groups
 * and fetches each live group from the ship by index. Ship-wide AI flags and a known target
 * location override everything else. Otherwise each group is weighed by remaining flux capacity,
 * current flux level, and the size and speed of the tracked target. isGroupEffective then vetoes
 * groups whose weapons, weighted by size, are mostly not worth autofiring, while getFluxMargin
 * computes a related flux margin for callers.
 */
package com.fs.starfarer.combat.ai.attack;

import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.ai.TargetTracker;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.combat.systems.WeaponGroup;
import com.fs.starfarer.util.IntervalTracker;

import java.util.LinkedHashMap;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

public class ShipWeaponGroupAI
implements WeaponGroupAI {
    private Ship ship;
    /**
     * Only the values are iterated; each config carries the index used to fetch its live group
     * from the ship, and an index with no group is skipped.
     */
    private Map<WeaponGroup, GroupConfig> groupConfigs;
    /**
     * Gets elapsed time on every update, and the group decisions run only when an interval has
     * passed, so groups are not reconsidered every frame.
     */
    private IntervalTracker fireTimer;
    /**
     * DO_NOT_USE_FLUX and DO_NOT_AUTOFIRE_NON_ESSENTIAL_GROUPS, read on each pass, take priority
     * over the flux logic.
     */
    private final ShipwideAIFlags flags;
    private CombatFleetManager fleetManager;

    public ShipWeaponGroupAI(Ship ship, Map<WeaponGroup, GroupConfig> map, ShipwideAIFlags shipwideAIFlags) {
        this.groupConfigs = new LinkedHashMap<WeaponGroup, GroupConfig>();
        this.ship = ship;
        this.groupConfigs = map;
        this.flags = shipwideAIFlags;
        this.fireTimer = new IntervalTracker(0.4f, 0.7f);
        this.fleetManager = CombatEngine.getInstance().getFleetManager(ship.getOriginalOwner());
    }

    private boolean canUseWeapon(Weapon weapon) {
        return true;
    }

    private boolean canUseGroup(WeaponGroup weaponGroup) {
        return true;
    }

    /**
     * Returns one minus a threshold that starts at 0.2. The threshold rises only when the target
     * is at least this ship's size: by 0.07 times the size difference plus one, and by 0.25 more
     * if the target is over 20 faster and not a fighter. For example, a target one class larger
     * and 30 faster gives 0.2 + 0.14 + 0.25 = 0.59, so the margin is 0.41. A null tracker or
     * target gives 0.8.
     */
    public float getFluxMargin(TargetTracker tracker) {
        float threshold = 0.2f;
        if (this.ship.isShieldOn() && this.ship.getHullSize().ordinal() > ShipAPI.HullSize.FRIGATE.ordinal()) {
            threshold = 0.2f;
        }
        if (tracker != null) {
            TargetTracker.TargetInfo targetInfo = tracker.getTarget();
            if (targetInfo != null && targetInfo.getShip().getHullSize().ordinal() >= this.ship.getHullSize().ordinal()) {
                threshold += 0.07f * ((float)(targetInfo.getShip().getHullSize().ordinal() - this.ship.getHullSize().ordinal()) + 1.0f);
                if (this.ship.getMaxSpeed() + 20.0f < targetInfo.getShip().getMaxSpeed() && !targetInfo.getShip().isFighter()) {
                    threshold += 0.25f;
                }
            }
        }
        return 1.0f - threshold;
    }

    public void updateWeaponGroups(float amount, TargetTracker tracker, Vector2f targetLocation) {
        this.fireTimer.advance(amount);
        if (!this.fireTimer.intervalElapsed()) {
            return;
        }
        // While the ship holds fire, the command is reissued on every pass, but the group toggling
        // below still runs.
        if (this.ship.isHoldFire()) {
            this.ship.giveCommand(new Ship.ShipCommand(Ship.ShipCommandType.HOLD_FIRE, null));
        }
        float fluxLevel = this.ship.getFluxLevel();
        for (GroupConfig groupConfig : this.groupConfigs.values()) {
            float groupFluxPerSecond;
            float fluxAvailable;
            WeaponGroup weaponGroup = this.ship.getWeaponGroup(groupConfig.getGroupIndex());
            if (weaponGroup == null) continue;
            // When flux must be saved, flux-using groups that are firing at will are switched off,
            // other groups keep their state, and none are switched on.
            if (this.flags.hasFlag(ShipwideAIFlags.AIFlags.DO_NOT_USE_FLUX)) {
                if (!weaponGroup.isFiringAtWill() || !groupConfig.usesFlux()) continue;
                weaponGroup.toggleOff();
                continue;
            }
            // A known target location plus a config that fires with a target forces the group on,
            // regardless of flux.
            boolean forceOn = targetLocation != null && groupConfig.firesWithTarget();
            if (forceOn) {
                if (!weaponGroup.isFiringAtWill()) {
                    weaponGroup.toggleOn();
                }
            } else if (this.flags.hasFlag(ShipwideAIFlags.AIFlags.DO_NOT_AUTOFIRE_NON_ESSENTIAL_GROUPS)) {
                // This mode only switches flux-using groups off and never switches any on.
                if (weaponGroup.isFiringAtWill() && !forceOn && groupConfig.usesFlux()) {
                    weaponGroup.toggleOff();
                }
            } else {
                fluxAvailable = this.ship.getFluxAvailable();
                groupFluxPerSecond = groupConfig.getFluxPerSecond();
                // seconds the group can keep firing on the remaining flux capacity
                float secondsOfFire = 30.0f;
                if (groupFluxPerSecond > 0.0f) {
                    // For example, 1000 flux available at 200 per second gives 5 seconds, and a
                    // group that uses no flux keeps 30.
                    secondsOfFire = fluxAvailable / groupFluxPerSecond;
                }
                float minSecondsOfFire = 2.0f;
                float fluxThreshold = 0.2f;
                if (this.ship.isShieldOn() && this.ship.getHullSize().ordinal() > ShipAPI.HullSize.FRIGATE.ordinal()) {
                    minSecondsOfFire = 2.0f;
                    fluxThreshold = 0.2f;
                }
                if (tracker != null) {
                    TargetTracker.TargetInfo targetInfo = tracker.getTarget();
                    // These adjustments apply only to targets at least this ship's size, and a
                    // module measures its own size by its parent station.
                    if (targetInfo != null && targetInfo.getShip().getHullSize().ordinal() >= this.ship.getHullSize().ordinal()) {
                        float ownSize = this.ship.getHullSize().ordinal();
                        if (this.ship.getParentStation() != null) {
                            ownSize = this.ship.getParentStation().getHullSize().ordinal();
                        }
                        // For a ship that is not a module this is at most 1. An equal-size target
                        // gives 1, so fluxThreshold becomes 0.27 and minSecondsOfFire 4; a larger
                        // target clamps to 0, giving 0.2 and 4.5.
                        float sizeAdvantage = ownSize - (float)targetInfo.getShip().getHullSize().ordinal() + 1.0f;
                        if (sizeAdvantage < 0.0f) {
                            sizeAdvantage = 0.0f;
                        }
                        fluxThreshold += 0.07f * sizeAdvantage;
                        minSecondsOfFire+=0.5f * (5.0f - sizeAdvantage);
                        // Adds 0.25 unless the target is at least 20 faster, and always when the
                        // target is a fighter.
                        if (this.ship.getMaxSpeed() + 20.0f > targetInfo.getShip().getMaxSpeed() || targetInfo.getShip().isFighter()) {
                            fluxThreshold+=0.25f;
                        }
                    }
                }
                if (weaponGroup.isFiringAtWill()) {
                    // A firing group stops when it could not sustain minSecondsOfFire on the
                    // remaining flux, or when the flux level is above the threshold.
                    if (secondsOfFire < minSecondsOfFire || fluxLevel > fluxThreshold) {
                        weaponGroup.toggleOff();
                    }
                }
                // A group still on after the flux check stays on only while isGroupEffective
                // approves it.
                if (weaponGroup.isFiringAtWill()) {
                    if (this.isGroupEffective(weaponGroup)) continue;
                    weaponGroup.toggleOff();
                    continue;
                }
                if (this.canUseGroup(weaponGroup) && this.isGroupEffective(weaponGroup)) {
                    // A group that uses no flux is switched on whenever it is effective.
                    if (!groupConfig.usesFlux()) {
                        weaponGroup.toggleOn();
                        continue;
                    }
                    // Switching on needs the flux level 0.1 below the switch-off threshold, so a
                    // level hovering near the threshold does not flip the group on every pass.
                    if( fluxLevel < fluxThreshold - 0.1f) {
                        weaponGroup.toggleOn();
                        continue;
                    }
                }
            }
        }
    }

    // Compares the size weight of weapons worth autofiring against those that are not.
    private boolean isGroupEffective(WeaponGroup weaponGroup) {
        int ineffectiveWeight = 0;
        int effectiveWeight = 0;
        float fluxLevel = this.ship.getFluxLevel();
        float groupFlux = 0.0f;
        float totalFlux = 0.0f;
        // Small, medium and large weapons count 1, 2 and 4, and the same scale is summed over all
        // of the ship's usable weapons below.
        float groupSize = 0.0f;
        for (Weapon weapon : weaponGroup.getWeapons()) {
            switch (weapon.getSize()) {
                case SMALL: {
                    groupSize+=1.0f;
                    break;
                }
                case MEDIUM: {
                    groupSize+=2.0f;
                    break;
                }
                case LARGE: {
                    groupSize+=4.0f;
                }
            }
            groupFlux+=weapon.getDerivedStats().getFluxPerSecond();
        }
        float totalSize = 0.0f;
        for (WeaponAPI usableWeapon : this.ship.getUsableWeapons()) {
            switch (usableWeapon.getSize()) {
                case SMALL: {
                    totalSize+=1.0f;
                    break;
                }
                case MEDIUM: {
                    totalSize+=2.0f;
                    break;
                }
                case LARGE: {
                    totalSize+=4.0f;
                }
            }
            totalFlux+=usableWeapon.getDerivedStats().getFluxPerSecond();
        }
        // A group is minor when its size is under 67% of the ship's total, scaled by spare flux. A
        // total of 20 at flux 0.5 gives 6.7, so a large plus a medium (6) is minor, and minor
        // groups are exempt from the narrow-arc rule.
        boolean minorGroup = groupSize < totalSize * 0.67f * (1.0f - fluxLevel);
        for (Weapon weapon : weaponGroup.getWeapons()) {
            int weight;
            // Any strike weapon makes the whole group ineffective at once, whatever the other
            // weapons are.
            if (weapon.hasAIHint(WeaponAPI.AIHints.STRIKE)) {
                return false;
            }
            // Weapons that use ammo and have run dry count toward neither side.
            if (weapon.usesAmmo() && weapon.getAmmo() <= 0) continue;
            boolean effective = true;

            // Point-defense weapons always count as effective.
            if (!weapon.hasAIHint(WeaponAPI.AIHints.PD)) {
                // A missile counts as ineffective with 20 or fewer shots, or with a guided-poor or
                // do-not-aim hint.
                boolean plentifulAimedAmmo = !(weapon.getAmmo() <= 20 || weapon.hasAIHint(WeaponAPI.AIHints.GUIDED_POOR) || weapon.hasAIHint(WeaponAPI.AIHints.DO_NOT_AIM));
                if (weapon.getType() == WeaponAPI.WeaponType.MISSILE && !plentifulAimedAmmo) {
                    effective = false;
                }
                // On a non-fighter, a mount with an arc of 10 degrees or less is ineffective
                // unless the weapon is a continuous beam or the group is minor. On destroyers and
                // larger, small weapons are exempt.
                if (weapon.getSlot().getArc() <= 10.0f && (!weapon.isBeam() || weapon.isBurstBeam()) && !this.ship.isFighter() && (weapon.getSize() != WeaponAPI.WeaponSize.SMALL || this.ship.getHullSize().ordinal() < ShipAPI.HullSize.DESTROYER.ordinal()) && !minorGroup) {
                    effective = false;
                }
            }
            // Effectiveness is weighed 1, 3 and 7, a steeper scale than the 1/2/4 used for size.
            switch (weapon.getSize()) {
                case SMALL: {
                    weight = 1;
                    break;
                }
                case MEDIUM: {
                    weight = 3;
                    break;
                }
                case LARGE: {
                    weight = 7;
                    break;
                }
                default: {
                    weight = 0;
                }
            }
            if (effective) {
                effectiveWeight+=weight;
                continue;
            }
            ineffectiveWeight+=weight;
        }
        // Ties favour autofire, so a group with no counted weapons returns true, while one
        // ineffective large (7) against two effective mediums (6) returns false.
        return effectiveWeight >= ineffectiveWeight;
    }
}
