/*
 * Runs the per-frame combat AI for one fighter in a wing by coordinating a maneuver queue with
 * steering, attack, system, shield and threat-evaluation modules that all share one set of AI
 * flags. Each advance call counts down the leader's retreat timer, updates spread and order
 * planning, and calls pickManeuver whenever the queue is idle. It then lets the leader's threat
 * evaluation override the current maneuver, feeds enemy missiles to flocking avoidance, steers,
 * and finally runs weapons, ship system and shields. pickManeuver chooses in order between wing
 * retreat, following the leader, returning to dock, an ordered maneuver, escorting, and an attack
 * run on a role-based target, with pulling back to the carrier as the fallback. Fields such as
 * target, forceTarget, maxAttackRange, carrierAlive and untilRetreat carry decisions from
 * pickManeuver into later frames.
 */
package com.fs.starfarer.combat.ai;

import com.fs.profiler.Profiler;
import com.fs.starfarer.api.combat.FighterWingAPI;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAIConfig;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.WingRole;
import com.fs.starfarer.combat.BattleOrder;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.ai.attack.AttackAIModule;
import com.fs.starfarer.combat.ai.attack.AttackingGroup;
import com.fs.starfarer.combat.ai.attack.GroupConfig;
import com.fs.starfarer.combat.ai.movement.BasicEngineAI;
import com.fs.starfarer.combat.ai.movement.EngineAI;
import com.fs.starfarer.combat.ai.movement.FlockingAI;
import com.fs.starfarer.combat.ai.movement.maneuvers.AttackRunManeuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.DockManeuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.EscortTargetManeuverV3;
import com.fs.starfarer.combat.ai.movement.maneuvers.ExploreManeuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.FollowLeaderManeuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.HeadToTargetWhileAvoidingEnemiesManeuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.InterceptManeuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.ManeuverQueue;
import com.fs.starfarer.combat.ai.movement.maneuvers.RetreatManeuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.WaitManeuver;
import com.fs.starfarer.combat.ai.system.SystemAI;
import com.fs.starfarer.combat.collision.CollidableEntity;
import com.fs.starfarer.combat.collision.CollisionGrid;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weaponrender.LandingBay;
import com.fs.starfarer.combat.entities.terrain.Planet;
import com.fs.starfarer.combat.fog.FogOfWar;
import com.fs.starfarer.combat.systems.Weapon;
import com.fs.starfarer.combat.systems.WeaponGroup;
import com.fs.starfarer.combat.tasks.CombatOrders;
import com.fs.starfarer.combat.tasks.CombatTaskManager;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;

import java.util.Iterator;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * Wraps one fighter ship and its wing. The constructor creates every helper module around a single
 * ShipwideAIFlags instance, so a flag set by one module is seen by the others.
 */
public class FighterAI implements AI, Maneuver.ManeuverHost, Orderable, ShipAIPlugin {

    private IntervalTracker refitCheckInterval;

    /**
     * Current attack target chosen by pickManeuver. It is set to null when no valid target is
     * found, and it is also handed to the system and shield AIs each frame.
     */
    private Ship target = null;

    private CombatEngine engine;

    private EngineAI engineAI;
    private FlockingAI flockingAI;
    private WingSpreadAI spreadAI;
    private AttackAIModule attackAI;

    /**
     * True only when the order planner supplied the target in the latest pickManeuver. It is
     * exposed through keepTarget.
     */
    private boolean forceTarget = false;

    /**
     * Set by the constructor when any weapon lacks the STRIKE hint. It lets bombers fall back to
     * the nearest target of any kind when no threat is found.
     */
    boolean hasNonStrikeWeapons = false;

    private ShipAIConfig config = new ShipAIConfig();

    // interval tracker used for collision avoidance
    private IntervalTracker collisionCheckTracker = new IntervalTracker(0.0501f, 0.0835f);

    /**
     * Copied from flockingAI.isAvoiding at the end of each frame. While it is true, the missile
     * scan runs every frame and steering continues even after the current maneuver has completed.
     */
    private boolean avoidingCollision = false;

    private Ship ship;
    private FighterWing wing;
    /**
     * Return request fetched from the wing when it is null. Nothing in this class clears it, so
     * once it is set the fighter keeps heading back to its bay or docking.
     */
    private FighterWingAPI.ReturningFighter returnData;
    /**
     * Queue of maneuvers for this ship. setManeuver clears it before adding a maneuver, while
     * attack runs and waypoint runs are only enqueued because pickManeuver runs while the queue is
     * idle.
     */
    private ManeuverQueue sequence;

    /**
     * Total seconds advanced, used only to hold fire until it exceeds doNotFireDelay.
     */
    private float elapsed = 0f;

    private SystemAI systemAI;

    /**
     * Randomised countdown of 10 to 20 seconds (for example, 10 + 10*0.5 = 15). Only the wing
     * leader decrements it, and only after its carrier is gone. When it reaches zero or below,
     * pickManeuver triggers a retreat.
     */
    private float untilRetreat = 10f + 10f * (float) Math.random();
    /**
     * Refreshed from the wing at the start of each non-idle-guarded pickManeuver. advance reads
     * the last stored value to decide whether to run the retreat countdown.
     */
    private boolean carrierAlive = true;

    private AIEvaluation threatEvalAI;

    /**
     * True only while cancelCurrentManeuver re-picks, which skips the leader's retreat check
     * during that call.
     */
    private boolean inCancel = false;
    /**
     * Seconds of elapsed time that must pass before the attack and system AIs run. The default is
     * 3.
     */
    private float doNotFireDelay = 3f;

    private ShipManeuverPlanner orderResponseModule;
    private ShieldAI shieldAI;

    /**
     * Distance cap on targets, set by setMaxTargetRange. It applies to one pickManeuver and is
     * then reset to Float.MAX_VALUE.
     */
    private float maxAttackRange = Float.MAX_VALUE;

    /**
     * Flags shared with the attack, shield, spread and system AIs. Timed flags such as
     * REACHED_WAYPOINT depend on advance being called each frame.
     */
    private ShipwideAIFlags aiFlags = new ShipwideAIFlags();

    /**
     * Builds the modules in dependency order: flocking wraps the engine AI, and the planner,
     * threat evaluator and system AI all receive the flocking AI. Because of this order,
     * flockingAI must exist before they are created.
     */
    public FighterAI(Ship ship, FighterWing wing) {

        this.sequence = new ManeuverQueue(ship);

        this.ship = ship;
        this.wing = wing;
        this.engine = CombatEngine.getInstance();

        this.engineAI = new BasicEngineAI(ship);
        this.flockingAI = new FlockingAI(ship, engineAI, this);

        attackAI = new AttackAIModule(ship, aiFlags);

        // The labeled break leaves both loops at the first weapon without the STRIKE hint, so a
        // single such weapon is enough to set the flag.
        weapon_check:
        for (WeaponGroup wGroup : ship.getGroups()) {
            for (Weapon weapon : wGroup.getWeapons()) {
                if (!weapon.hasAIHint(WeaponAPI.AIHints.STRIKE)) {
                    hasNonStrikeWeapons = true;
                    break weapon_check;
                }
            }
        }

        // Load up the Shield AI
        if (ship.getSpec().getHullSpec().getShieldSpec().getType() == ShieldAPI.ShieldType.PHASE) {
            // A PHASE shield type in the hull spec takes precedence over any shield the ship has.
            // If the shield type is neither OMNI nor FRONT, shieldAI stays null and advance skips
            // shields.
            shieldAI = new PhaseCloakAI(ship, aiFlags, this, ship.getPhaseCloak() != null);
        } else if (ship.getShield() != null) {
            if (ship.getShield().getType() == ShieldAPI.ShieldType.OMNI) {
                shieldAI = new OmniShieldAI(ship, aiFlags);
            } else if (ship.getShield().getType() == ShieldAPI.ShieldType.FRONT) {
                shieldAI = new FrontShieldAI(ship, aiFlags);
            }
        }


        orderResponseModule = new ShipManeuverPlanner(ship, flockingAI, attackAI, this);
        threatEvalAI = new AIEvaluation(ship, this, flockingAI);
        spreadAI = new WingSpreadAI(ship, aiFlags, null);

        refitCheckInterval = new IntervalTracker(1f, 2f);

        // Load systemAI
        if (ship.getSystem() != null) {
            // The system AI is created by the ship system's own spec and receives the same flags,
            // evaluator, attack and flocking modules, so it sees the same state as this class.
            systemAI = ship.getSystem().getSpec().createSystemAI(ship, aiFlags, threatEvalAI, attackAI, flockingAI, this);
        }

    }

    public EngineAI getEngineAI() {
        return engineAI;
    }

    /**
     * The delay is compared against total elapsed time and is never reset. Setting a delay smaller
     * than the time already elapsed therefore lets the fighter fire on the next frame.
     */
    public void setDoNotFireDelay(float delay) {
        this.doNotFireDelay = delay;
    }

    @Override
    public void advance(float amount) {
        // Without a wing, a wing spec, or a flocking engine AI, the fighter does nothing this
        // frame: no steering, no firing, no shields.
        if (wing == null) {
            return;
        }
        if (wing.getSpec() == null) {
            return;
        }

        if ((null == flockingAI) || (null == flockingAI.getEngineAI())) {
            return;
        }

        if (wing.isLeader(ship)) {
            // The countdown stops once untilRetreat is at or below zero, and it only starts after
            // the carrier has been seen as dead in pickManeuver.
            if (!carrierAlive && untilRetreat > 0) {
                CombatFleetManager cfm = CombatEngine.getInstance().getFleetManager(ship.getOriginalOwner());
                // For the player side, retreat at once if any non-fighter fleet member is deployed
                if (cfm != null && ship.getOriginalOwner() == 0) {
                    for (CombatFleetManager.FleetUnit fleetUnit : cfm.getDeployed()) {
                        if (!fleetUnit.isFighterWing()) {
                            // Zeroing here and then subtracting amount leaves a negative value.
                            // This satisfies the untilRetreat <= 0 test in the next pickManeuver.
                            untilRetreat = 0;
                            break;
                        }
                    }
                }
                untilRetreat -= amount;
            }
        }

        Profiler.begin("FighterAI.advance()");
        try {
            aiFlags.advance(amount);
            elapsed += amount;

            boolean isLeader = wing.isLeader(ship);
            boolean isReturning = wing.isReturning(ship);

            spreadAI.advance(amount);

            orderResponseModule.advance(amount);

            // Picking both before and after advancing means a maneuver that finishes during this
            // frame is replaced in the same frame. A freshly picked DockManeuver is also advanced
            // at once so docking does not lose a frame.
            if (sequence.isIdle()) {
                pickManeuver();
            }

            sequence.advance(amount);

            if (sequence.isIdle()) {
                pickManeuver();

                if (sequence.getCurrentManeuver() instanceof DockManeuver) {
                    sequence.advance(amount);
                }
            }

            // The leader, or any returning member, publishes its evaluator and flocking AI to the
            // wing. Every member's shield AI and system AI read these shared copies.
            if (isLeader || isReturning) {
                wing.setLeaderThreatEval(threatEvalAI);
                wing.setLeaderFlockingAI(flockingAI);

                AIEvaluation.Result result = null;

                // Non-returning bombers still run threat evaluation but discard its result, so
                // their attack runs are never replaced by an evasive maneuver.
                if (wing.getSpec().isBomber() && !isReturning) {
                    threatEvalAI.advance(amount);
                } else {
                    result = threatEvalAI.advance(amount);
                }

                if (result != null) {
                    Maneuver current = sequence.getCurrentManeuver();

                    // A result with no maneuver only clears a WaitManeuver, which leaves the queue
                    // idle for the next pick. A result with a maneuver replaces anything except a
                    // Wait or Intercept maneuver, or fills an empty queue.
                    if (result.maneuver == null) {
                        if (current instanceof WaitManeuver) {
                            sequence.clear();
                        }
                    } else if (current == null
                            || (!(current instanceof WaitManeuver)
                            && !(current instanceof InterceptManeuver))) {
                        setManeuver(result.maneuver, result.duration);
                    }
                }
            }

            // Stays zero on frames with no missile scan, so flockingAI.advance is skipped on those
            // frames.
            float elapsedSinceLastCheck = 0;

            collisionCheckTracker.advance(amount);
            // On a normal tick, flocking is advanced by the tracker's interval duration (between
            // 0.0501 and 0.0835). While avoiding, it is advanced by the frame time on every frame.
            if (collisionCheckTracker.intervalElapsed() || avoidingCollision) {
                if (avoidingCollision) {
                    elapsedSinceLastCheck = amount;
                } else {
                    elapsedSinceLastCheck = collisionCheckTracker.getIntervalDuration();
                }
                avoidMissiles();
            }
            avoidingCollision = flockingAI.isAvoiding();

            // Only the leader may force full acceleration, and only while the wing's leader target
            // is more than 500 units away. All other cases switch it off every frame.
            if (isLeader) {
                Ship leaderTarget = wing.getLeaderTarget();
                float maxDist = 1000;

                if (leaderTarget != null) {
                    if (Utils.getDistance(ship.getLocation(), leaderTarget.getLocation()) > 500f) {
                        flockingAI.getEngineAI().setAlwaysAccelerate(true);
                    } else {
                        flockingAI.getEngineAI().setAlwaysAccelerate(false);
                    }
                } else {
                    flockingAI.getEngineAI().setAlwaysAccelerate(false);
                }
            } else {
                flockingAI.getEngineAI().setAlwaysAccelerate(false);
            }

            // Steering runs while avoiding a collision or while the current maneuver is
            // unfinished. Otherwise the completed maneuver is deactivated and the ship is not
            // steered this frame.
            if (avoidingCollision || !sequence.isCurrentComplete()) {
                engineAI.setAvoidingCollision(avoidingCollision);
                flockingAI.addObstacle(sequence.getCurrentTarget());
                flockingAI.setTargetFacing(sequence.getCurrentProgress());
                flockingAI.steer(amount);
                engineAI.advance(amount);
            } else {
                sequence.deactivateCurrent();
            }

            if (elapsedSinceLastCheck > 0) {
                flockingAI.advance(elapsedSinceLastCheck);
            }

            // Landing fighters and fighters still inside the no-fire delay skip both weapons and
            // the ship system.
            if (elapsed > doNotFireDelay && !ship.isLanding()) {
                attackAI.advance(amount, null, null);
                if (systemAI != null) {

                    FogOfWar fog = engine.getFogOfWar(ship.getOriginalOwner());
                    // When the target is hidden by this side's fog of war, the system AI receives
                    // a null target instead of the hidden ship.
                    boolean envision = fog != null && target != null && !fog.isVisible(target);

                    systemAI.advance(amount, wing.getLeaderFlockingAI().getAvoidanceVector(),
                            flockingAI.getEscapeVector(), envision ? null : this.target);
                }
            }

            // Do not run shieldAI if we are returning to carrier
            if ((null != shieldAI) && (wing.getOrder() != FighterWing.Order.RETURN_TO_CARRIER)) {
                // Shields stay idle until some leader or returning member has published its
                // evaluator and flocking AI to the wing.
                if ((null != wing.getLeaderThreatEval()) && (null != wing.getLeaderFlockingAI())) {
                    shieldAI.advance(amount, wing.getLeaderThreatEval(), wing.getLeaderFlockingAI().getAvoidanceVector(), null, this.target);
                }
            }

        } finally {
            Profiler.end();
        }
    }

    /**
     * Registers every missile not owned by this ship's current owner as an object for flocking to
     * avoid. The check area comes from the missile grid and measures 400 plus twice the collision
     * radius in each dimension; for example, a radius of 20 gives 440.
     */
    private void avoidMissiles() {
        int owner = ship.getOwner();

        CollisionGrid guided = CombatEngine.getInstance().getAiGridMissiles();

        float radius = ship.getCollisionRadius();
        Iterator<?> iter = guided.getCheckIterator(ship.getLocation(), 400f + radius * 2f, 400f + radius * 2f);
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof Missile) {
                Missile missile = (Missile) obj;
                if (missile.getOwner() == owner) {
                    continue;
                }

                flockingAI.addAvoidedObject(missile);
            }
        }
    }

    private void avoidStars() {
        List<?> planets = engine.getObjects().getList(Planet.class);
        for (Iterator<?> iter = planets.iterator(); iter.hasNext();) {
            Planet planet = (Planet) iter.next();
            if (planet.isStar() && !planet.isBackgroundPlanet()) {
                flockingAI.addCollidable(planet);
            }
        }
    }

    /**
     * returns true iff this entity is currently under orders
     */
    public boolean hasOrders() {
        return orderResponseModule.hasOrders();
    }

    /**
     * Returns the current orders
     */
    public CombatOrders getOrders() {
        return orderResponseModule.getOrders();
    }

    public static void setWaypoint(Ship fighter, Vector2f toWaypoint) {
        
    }

    //encapsulate maneuver picking
    private void pickManeuver() {
        // Guards against replacing a maneuver that is still queued, because cancelCurrentManeuver
        // and advance both call this.
        if (!sequence.isIdle()) {
            return;
        }

        carrierAlive = wing.isCarrierAlive();

        boolean isLeader = wing.isLeader(ship);

        if (isLeader && !inCancel) {
            boolean anyReturning = false;
            for (Ship m : wing.getMembers()) {
                if (wing.isReturning(m)) {
                    anyReturning = true;
                    break;
                }
            }

            // The wing retreats when the carrier is dead, this ship is not already retreating, the
            // wing has a source, and either the countdown has expired or any member is already
            // returning.
            if (!carrierAlive && !ship.isRetreating() && wing.getSource() != null
                    && (untilRetreat <= 0 || anyReturning)) {
                CombatFleetManager cfm = CombatEngine.getInstance().getFleetManager(wing.getWingOwner());
                CombatTaskManager ctm = CombatEngine.getInstance().getTaskManager(wing.getWingOwner(), ship.isAlly());
                CombatFleetManager.FleetUnit dfm = cfm.getDeployedFleetMember(wing);
                // Falls back to the wing's own fleet unit. If neither lookup finds one, the wing
                // cannot be ordered through the task manager, so the leader starts a
                // RetreatManeuver and flags every member as retreating directly.
                if (dfm == null) {
                    dfm = wing.getDfm();
                }

                if (dfm == null) {
                    setManeuver(new RetreatManeuver(ship, flockingAI, this), 3f);
                    ship.setRetreating(true, false);
                    for (Ship s : wing.getMembers()) {
                        s.setRetreating(true, false);
                    }
                    return;
                }

                // After ordering the retreat, picking continues in this same call, so the leader
                // still receives a maneuver this frame.
                ctm.orderRetreat(dfm, false, true);
            }
        }

        if (null == returnData) {
            returnData = wing.getReturnData(ship);
        }

        // The main branch runs when the carrier is alive, or when the leader is alive and this
        // ship has no return request. Otherwise control reaches the final else, which retreats
        // this ship alone.
        if (((null != wing.getLeader()) && wing.getLeader().isAlive() && null == returnData) || carrierAlive) {
            // A follower without a return request copies the leader's target and only gets a
            // maneuver under FOLLOW_LEADER. Under any other order the queue stays idle, and
            // picking is retried on the next frame.
            if (!isLeader && null == returnData) {
                FighterWing.Order order = wing.getOrder();
                ship.setShipTarget(wing.getLeaderTarget());

                if (order == FighterWing.Order.FOLLOW_LEADER) {
                    FollowLeaderManeuver f = new FollowLeaderManeuver(ship, wing, this);
                    if (ship.isLanding()) {

                        ship.abortLanding();
                    }
                    setManeuver(f, 3f);
                }

                return;
            }
            if (null != returnData) {
                LandingBay bay = (LandingBay) returnData.bay;

                // A missing bay is treated as infinitely far away, which forces the
                // head-to-carrier branch.
                float dist = (null == bay) ? Float.MAX_VALUE : Utils.getDistance(bay.getLocation(), ship.getLocation());

                // Because && binds tighter than ||, this reads as (not landing and at least 400
                // away) or no bay. For example, at 600 units and not landing the fighter heads to
                // the carrier, at 300 units it docks, and a ship already landing docks at any
                // distance.
                if (!ship.isLanding() && !(dist < 400f) || (null == returnData.bay)) {
                    // Not close enough to dock yet: head to the carrier.
                    setManeuver(new HeadToTargetWhileAvoidingEnemiesManeuver(ship, (null == bay) ? wing.getSourceShip() : bay.getShip(), flockingAI, this), 0.5f);
                } else {
                    // We are close enough that we should dock.

                    // Ensure shields are down
                    if (null != ship.getShield()) {
                        // Shields are turned off before the dock maneuver starts.
                        ship.getShield().toggleOff();
                    }

                    setManeuver(new DockManeuver(ship, bay.getShip(), bay), 3f);
                }
                return;
            }

            if (isLeader) {
                wing.cancelOrderAndFollowLeader();
            }

            // Reset on every pick so that only a target supplied by the planner is kept.
            forceTarget = false;

            // When the planner returns a choice, the role-based search below is skipped entirely.
            // If that choice has no maneuver, its target (possibly null) goes straight to the
            // validity, waypoint and attack-run steps.
            ShipManeuverPlanner.ManeuverChoice shmpOutcome = orderResponseModule.chooseManeuver();
            if (shmpOutcome != null) {
                if (shmpOutcome.target != null) {
                    target = shmpOutcome.target;
                    forceTarget = true;
                } else {
                    target = null;
                    forceTarget = false;
                }

                if (shmpOutcome.maneuver != null) {
                    setManeuver(shmpOutcome.maneuver, shmpOutcome.weight);
                    if (ship.isLanding()) {
                        ship.abortLanding();
                    }
                    return;
                }
            } else {
                Ship carrier = wing.getSourceShip();
                // p is the reference point for isTooFar: the carrier when there is one, otherwise
                // this fighter. Range checks therefore keep targets near the carrier.
                Ship p = wing.getSourceShip();
                if (p == null) {
                    p = ship;
                }

                if (carrier != null) {
                    boolean pullBack = carrier.isPullBackFighters();
                    // The escort candidate is the carrier's target. If that is missing or is a
                    // friendly fighter, the carrier's last friendly target is used instead, with
                    // fighters rejected.
                    Ship friendlyShip = getCarrierTarget(carrier);
                    if (friendlyShip == null
                            || (friendlyShip.isFighter() && friendlyShip.isFriendOf(carrier))) {
                        friendlyShip = carrier.getLastFriendlyTarget();
                        if (friendlyShip != null && friendlyShip.isFighter()) {
                            friendlyShip = null;
                        }
                    }

                    // A living friendly non-fighter within range gets escorted. Failing that,
                    // support wings escort the carrier itself. Other wings go on to look for
                    // enemies.
                    if (friendlyShip != null && friendlyShip.isFriendOf(carrier) && !friendlyShip.isFighter()
                            && friendlyShip.isAlive() && !isTooFar(p, friendlyShip)) {
                        setManeuver(new EscortTargetManeuverV3(ship, friendlyShip, attackAI, flockingAI, this), 2f);
                        return;
                    } else if (wing.getSpec().isSupport()) {
                        setManeuver(new EscortTargetManeuverV3(ship, carrier, attackAI, flockingAI, this), 2f);
                        return;
                    }
                }

                target = null;

                // Bombers try, in order: the carrier's target, a priority target, the nearest
                // threat, and (only with non-strike weapons) the nearest target. Each candidate is
                // dropped if isTooFar rejects it.
                if (wing.getSpec().getRole() == WingRole.BOMBER) {
                    if (carrier != null) {
                        target = getCarrierTarget(carrier);
                        if (isTooFar(p, target)) {
                            target = null;
                        }
                    }

                    if (target == null) {
                        //targeting high priority threats
                        target = AIUtils.findPriorityTarget(ship);

                        if (isTooFar(p, target)) {
                            target = null;
                        }
                    }

                    // no priority target found, look for another threat
                    if (target == null) {
                        target = AIUtils.findNearestThreat(ship, true);

                        if (isTooFar(p, target)) {
                            target = null;
                        }
                    }

                    if (target == null && hasNonStrikeWeapons) {
                        target = AIUtils.findNearestTarget(ship, true);

                        if (isTooFar(p, target)) {
                            target = null;
                        }
                    }
                } else {
                    switch (wing.getSpec().getRole()) {
                        case INTERCEPTOR:
                            // When a carrier exists, its target replaces this first result, and
                            // the nearest enemy is used as the fallback afterwards.
                            target = AIUtils.findNearestEnemyAt(ship, ship.getLocation(), Float.MAX_VALUE, true);
                            if (isTooFar(p, target)) {
                                target = null;
                            }

                            if (carrier != null) {
                                target = getCarrierTarget(carrier);
                                if (isTooFar(p, target)) {
                                    target = null;
                                }
                            }

                            if (target == null) {
                                target = AIUtils.findNearestEnemy(ship, true);
                                if (isTooFar(p, target)) {
                                    target = null;
                                }
                            }
                            break;
                        case FIGHTER:
                        case ASSAULT:
                        case SUPPORT:
                            // These roles prefer the source ship's target, then the nearest enemy,
                            // each subject to the range check.
                            Ship csource = wing.getSourceShip();

                            if (csource != null) {
                                target = getCarrierTarget(csource);
                                if (isTooFar(p, target)) {
                                    target = null;
                                }
                            }

                            if (target == null) {
                                target = AIUtils.findNearestEnemy(ship, true);
                                if (isTooFar(p, target)) {
                                    target = null;
                                }
                            }
                            break;
                    }
                }

                if (target != null) {
                    // Applies the one-shot cap from setMaxTargetRange to whatever target the role
                    // search produced.
                    if (Utils.getDistance(ship.getLocation(), target.getLocation()) > maxAttackRange) {
                        target = null;
                    }
                }

                // Last fallbacks: the nearest enemy, then the nearest enemy within maxAttackRange,
                // both range-checked against p.
                if (target == null) {
                    target = AIUtils.findNearestEnemy(ship, true);
                    if (isTooFar(p, target)) {
                        target = null;
                    }
                }
                if (target == null) {
                    target = AIUtils.findNearestEnemyInRange(ship, maxAttackRange, false);
                    if (isTooFar(p, target)) {
                        target = null;
                    }
                }
            }
            // The cap is cleared here, so setMaxTargetRange only affects the pick that follows it.
            maxAttackRange = Float.MAX_VALUE;

            // Dead, expired or removed targets are discarded, and the ship's own target and any
            // landing are cleared along with them.
            if (!isValidTarget(target)) {

                ship.setShipTarget(null);

                if (ship.isLanding()) {

                    ship.abortLanding();
                }

                target = null;
            }

            final WingRole role = wing.getSpec().getRole();

            if (target == null) {
                Ship carrier = wing.getSourceShip();
                // With no target, the fighter first flies to the carrier's fighter waypoint. Once
                // it comes within 500 units, or the carrier has no waypoint, REACHED_WAYPOINT is
                // set for 10000 so this check is skipped while the flag lasts.
                boolean reachedWaypoint = aiFlags.hasFlag(ShipwideAIFlags.AIFlags.REACHED_WAYPOINT);
                if (carrier != null && !reachedWaypoint) {
                    Vector2f towardsWaypoint = carrier.getFighterWaypoint();
                    if (towardsWaypoint != null) {
                        float waypointProximity = Utils.getDistance(ship.getLocation(), towardsWaypoint);
                        if (waypointProximity < 500.0f) {
                            aiFlags.setFlag(ShipwideAIFlags.AIFlags.REACHED_WAYPOINT, 10000.0f);

                        } else {
                            // Enqueues an attack run with no target and returns, so pickManeuver
                            // runs again when that run ends.
                            AttackRunManeuver op = new AttackRunManeuver(ship, null, 500.0f, 50.0f, spreadAI, this);
                            sequence.enqueue(op, 1f);
                            return;
                        }
                    } else {
                        aiFlags.setFlag(ShipwideAIFlags.AIFlags.REACHED_WAYPOINT, 10000.0f);
                    }
                }

            }

            if (target == null) {

                // No target remains, so the fighter escorts its source ship or explores.
                pullBack();
            } else {

                float weight = 1f;
                ship.setShipTarget(target);

                if (target != null) {

                    // The wing spec's attack run range replaces the 500 default. The speed stays
                    // at 50 for every role.
                    float preferredAttackRunRange = 500.0f;

                    if (wing != null) {
                        preferredAttackRunRange = wing.getSpec().getAttackRunRange();
                    }
                    float preferredAttackRunSpeed = 50.0f;

                    if (role == WingRole.INTERCEPTOR) {
                        preferredAttackRunSpeed = 50.0f;
                    } else if (role == WingRole.BOMBER) {
                        preferredAttackRunSpeed = 50.0f;
                    }

                    // Both branches enqueue the same kind of attack run and abort any landing. The
                    // condition only separates bombers facing targets larger than frigates.
                    if (wing.getSpec().isBomber() && target.getHullSize().ordinal() > ShipAPI.HullSize.FRIGATE.ordinal()) {

                        AttackRunManeuver op = new AttackRunManeuver(ship, target, preferredAttackRunRange, preferredAttackRunSpeed, spreadAI, this);

                        sequence.enqueue(op, weight);

                        if (ship.isLanding()) {


                            ship.abortLanding();
                        }
                    } else {
                        AttackRunManeuver op = new AttackRunManeuver(ship, target, preferredAttackRunRange, preferredAttackRunSpeed, spreadAI, this);
                        sequence.enqueue(op, weight);
                        if (ship.isLanding()) {

                            ship.abortLanding();
                        }
                    }

                }
            }

        } else {
            // Only this ship is flagged as retreating here, unlike the wing-wide retreat above.
            setManeuver(new RetreatManeuver(ship, flockingAI, this), 3f);
            ship.setRetreating(true, false);
        }
    }

    /**
     * Returns the carrier's fighter target, checking in priority order: the carrier AI's
     * CARRIER_FIGHTER_TARGET flag, then its MANEUVER_TARGET if that is an enemy, then the
     * carrier's ship target. Hulks and friendly fighters are rejected at every step, and null is
     * returned if nothing qualifies.
     */
    public static Ship getCarrierTarget(Ship carrier) {
        if (carrier.getAI() instanceof ShipAIPlugin) {
            ShipAIPlugin csai = (ShipAIPlugin) carrier.getAI();
            if (csai.getAIFlags() != null && csai.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.CARRIER_FIGHTER_TARGET)) {
                Ship target = (Ship) csai.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.CARRIER_FIGHTER_TARGET);

                if (!target.isHulk() && !(target.isFriendOf(carrier) && target.isFighter())) {
                    return target;
                }
            }
            if (csai.getAIFlags() != null && csai.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.MANEUVER_TARGET) instanceof Ship) {
                Ship target = (Ship) csai.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.MANEUVER_TARGET);
                if (!target.isHulk() && target.isEnemyOf(carrier)) {
                    return target;
                }
            }
        }
        Ship carrierTarget = carrier.getShipTarget();
        if (carrierTarget != null && !carrierTarget.isHulk() && !(carrierTarget.isFriendOf(carrier) && carrierTarget.isFighter())) {
            return carrierTarget;

        }

        return null;
    }

    /**
     * A null entity is never too far, so null candidates pass through unchanged. The limit is the
     * wing range plus both collision radii, plus 1000 when the entity is this ship's
     * MANEUVER_TARGET. For example, a range of 3000 with radii 100 and 50 gives 3150, or 4150 for
     * the maneuver target.
     */
    private boolean isTooFar(Ship p, CollidableEntity o) {
        if (o == null) {
            return false;
        }
        Ship target = null;
        if (aiFlags.getCustom(ShipwideAIFlags.AIFlags.MANEUVER_TARGET) instanceof Ship) {
            target = (Ship) aiFlags.getCustom(ShipwideAIFlags.AIFlags.MANEUVER_TARGET);
        }

        float range = wing.getRange();

        range += p.getCollisionRadius() + o.getCollisionRadius();

        // If the maneuver target is the entity o, allow an extra 1000 range.
        if (target == o) {
            range += 1000;
        }

        if (Utils.getDistance(p.getLocation(), o.getLocation()) > range) {
            return true;
        }

        return false;
    }

    /**
     * Escorts the wing's source ship with weight 1 when there is one. Otherwise it explores with a
     * random weight between 0.5 and 1.
     */
    private void pullBack() {
        if (ship.getWing() != null && ship.getWing().getSourceShip() != null) {
            setManeuver(new EscortTargetManeuverV3(ship, ship.getWing().getSourceShip(), attackAI, flockingAI, this), 1f);
        } else {

            setManeuver(new ExploreManeuver(ship, flockingAI, this), 0.5f + ((float) Math.random()) * 0.5f);
        }
    }

    private int getReturnThreshold(int count) {
        int numNeedsToReturn;

        switch (count) {
            case 1:
            case 2:
            case 3:
                numNeedsToReturn = 1;
                break;
            default:
                numNeedsToReturn = 2;
        }

        return numNeedsToReturn;
    }

    /**
     * Returns true when more than 60% of members are out of ammo, or when normalised health is
     * below 0.5. It returns false while the planner is retreating or when the wing has no members.
     */
    public boolean wingNeedsRefit(boolean includeAllWeapons, boolean useNumFighters) {
        if (orderResponseModule.isRetreating()) {
            return false;
        }

        CombatFleetManager cfm = engine.getFleetManager(wing.getWingOwner());
        float total = wing.getMembers().size();
        if (total <= 0) {
            return false;
        }

        float needsRefit = 0;
        float totalHealth = 0;

        for (Ship member : wing.getMembers()) {
            // Health counts half the hull fraction plus half of twice the armor above 50%. For
            // example, hull 0.8 and armor 0.75 give (0.8 + 0.5) * 0.5 = 0.65.
            totalHealth += ((member.getHitpoints() / member.getMaxHitpoints()) + Math.max(0, member.getArmorGrid().getAverageArmorFraction() - 0.5f) * 2) * 0.5f;
            float ammoWeaponNeedingRearm = 0;
            float totalAmmoWeapons = 0;

            float strikeWeapons = 0;
            float strikeWeaponNeedingRearm = 0;

            // Count the member's weapons that are low on ammo
            for (int i = 0; i < 5; i++) {
                WeaponGroup wGroup = member.getWeaponGroup(i);
                if (wGroup != null) {
                    for (Weapon weapon : wGroup.getWeapons()) {
                        // Weapons with ammo regeneration are never counted as needing a rearm.
                        if (weapon.getSpec().getAmmoPerSecond() > 0) {
                            continue;
                        }
                        if (weapon.hasAIHint(WeaponAPI.AIHints.STRIKE)) {
                            // Strike weapons count only when includeAllWeapons is set or they
                            // carry USE_VS_FRIGATES. They are low at 20% of max ammo, and they are
                            // also counted again in the general ammo tally below.
                            if (!includeAllWeapons && !weapon.hasAIHint(WeaponAPI.AIHints.USE_VS_FRIGATES)) {
                                //strike weapons ignored
                                continue;
                            }
                            strikeWeapons += 1f;

                            if (weapon.getAmmo() <= (0.2f * weapon.getMaxAmmo())) {
                                strikeWeaponNeedingRearm += 1f;
                            }
                        }
                        // Can't track non-ammo weapons
                        if (weapon.getAmmo() == Integer.MAX_VALUE) {
                            continue;
                        }
                        totalAmmoWeapons += 1f;
                        if (weapon.getAmmo() <= weapon.getMaxAmmo() * 0.3f) {
                            ammoWeaponNeedingRearm += 1f;
                        }
                    }
                }
            }
            // A member needs a refit when every counted strike weapon is low, or, failing that,
            // when every finite-ammo weapon is at or below 30%.
            if ((strikeWeaponNeedingRearm == strikeWeapons) && (strikeWeapons > 0)) {
                needsRefit += 1f;
            } else if ((ammoWeaponNeedingRearm == totalAmmoWeapons) && (totalAmmoWeapons > 0)) {
                needsRefit += 1f;
            }
        }

        // We need more than 60% of them to be out
        if (needsRefit / total > 0.6f) {
            return true;
        }

        float hpNorm;
        if (useNumFighters) {
            // Dividing by the spec's fighter count makes lost fighters count as zero health. For
            // example, 2 surviving members at 0.9 in a wing of 4 give 1.8 / 4 = 0.45, which
            // returns true.
            hpNorm = totalHealth / wing.getSpec().getNumFighters();
        } else {
            hpNorm = totalHealth / total;
        }
        if (hpNorm < 0.5f) {
            return true;
        }

        return false;
    }

    /**
     * A ship target must be non-hulk and still present in the engine's ship list. Other entities
     * need only be non-null and unexpired. Null is invalid.
     */
    private boolean isValidTarget(CollidableEntity target) {
        if (target instanceof Ship) {
            Ship targetShip = (Ship) target;

            List<?> ships = CombatEngine.getInstance().getObjects().getList(Ship.class);
            if (targetShip != null && !targetShip.isHulk() && ships.contains(targetShip)) {
                return true;
            }

            return false;
        }

        if (target != null && !target.isExpired()) {
            return true;
        }

        return false;
    }

    /**
     * Replaces the whole queue with one maneuver, so any pending maneuvers are dropped.
     */
    public void setManeuver(Maneuver maneuver, float weight) {

        sequence.clear();
        sequence.enqueue(maneuver, weight);
    }

    private Ship findClosestEnemy() {
        List<?> ships = engine.getObjects().getList(Ship.class);

        float minDist = Float.MAX_VALUE;
        Ship nearest = null;

        for (Iterator<?> iter = ships.iterator(); iter.hasNext();) {
            Ship s = (Ship) iter.next();

            if (ship.getOwner() == s.getOwner() || s.isHulk()) {
                continue;
            }

            float d = Utils.getDistance(ship.getLocation(), s.getLocation());
            if (d < minDist) {
                minDist = d;
                nearest = s;
            }

        }

        return nearest;
    }

    public void render() {
    }

    public AttackingGroup getAttackingGroup() {

        return null;
    }

    /**
     * Clears the queue and re-picks at once. inCancel stays true during the pick so the leader
     * retreat check is skipped.
     */
    public void cancelCurrentManeuver() {
        sequence.clear();
        inCancel = true;
        pickManeuver();
        inCancel = false;
    }

    public void maneuverCompleted() {
    }

    public float getCollisionRadius() {
        return ship.getCollisionRadius();
    }

    public Vector2f getLocation() {
        return ship.getLocation();
    }

    public boolean isFighter() {
        return true;
    }

    //gets the attack ai's max range
    public float getMaxFiringRange() {
        return attackAI.getMaxRange();
    }

    /**
     * Only the next pickManeuver honours this cap, because that call resets it.
     */
    public void setMaxTargetRange(float maxTargetRange) {
        this.maxAttackRange = maxTargetRange;
    }

    @Override
    public boolean canObeyOrders() {

        // Orders are refused while the planner is running a retreat.
        return !orderResponseModule.isRetreating();
    }

    public AIEvaluation getThreatEvaluator() {

        return threatEvalAI;
    }

    @Override
    public void notifyNewOrderGivenToBattleGroup(BattleOrder order) {
    }

    public ShipwideAIFlags getAIFlags() {
        return this.aiFlags;
    }

    @Override
    public boolean isEngaged() {

        // Engagement is reported from the planner's hold state rather than from current targets.
        return orderResponseModule.shouldHold();
    }

    @Override
    public float getOptimalNonMissileRange() {

        return attackAI.getOptimalRange();
    }

    public AttackAIModule getAttackAI() {
        return attackAI;
    }

    public boolean keepTarget() {
        return forceTarget;
    }

    public FlockingAI getFlockingAI() {
        return flockingAI;
    }

    public ShieldAI getShieldAI() {
        return shieldAI;
    }

    public Maneuver getCurrentManeuver() {
        return sequence.getCurrentManeuver();
    }

    @Override
    public CircumstanceEvaluation getEval() {
        return null;
    }

    @Override
    public void forceCircumstanceEvaluation() {
    }

    private enum ManeuverState {

        ATTACK_RUN,
        RESETTING
    }

    /**
     * Refit need is decided per fighter by the wing. Without a wing this returns false.
     */
    public boolean needsRefit() {
        if (wing != null) {
            return wing.fighterNeedsRefit(ship);
        }
        return false;
    }

    public GroupConfig getEvaluationFor(WeaponGroup wg) {
        return attackAI.getEvaluation(wg);
    }

    public boolean doesShipVelocityMatterForAim() {
        return attackAI.doesVelocityMatter();
    }

    public ShipAIConfig getConfig() {
        return config;
    }

    @Override
    public WingSpreadAI getSpreadAI() {

        return spreadAI;
    }
}
