/*
 * Models a combat ship that callers steer by queueing commands through giveCommand; advance
 * applies the queue once per tick in queue order and then empties it. The shield and the beam
 * persist only while their command arrives every tick: a tick without RAISE_SHIELD lowers the
 * shield, and a tick without a successful FIRE removes the beam from the engine. Energy links the
 * systems: advance regenerates it and charges shield upkeep, fire charges beam cost per tick, and
 * stopFire charges a one-off cost. render draws the hull, then the active shield, then the beam.
 */
package com.fs.starfarer.prototype.entities;

import com.fs.graphics.LayeredRenderable;
import com.fs.graphics.Sprite;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.prototype.CombatEngine2;
import com.fs.starfarer.prototype.RenderLayer;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.prototype.Viewport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class Ship extends com.fs.starfarer.prototype.entities.Object implements LayeredRenderable<RenderLayer, Viewport> {
	private int owner = 0;
	
	private float maxArmor = 200.0f;
	private float maxEnergy = 500.0f;
	private float energyRegen = 40.0f;
	private float maxSpeed = 100.0f;
	private float acceleration = 300.0f;
	private float turnRate = 120.0f;
	
	/**
	 * Starts at the default maxEnergy; advance caps it at maxEnergy after regeneration and floors
	 * it at zero after shield upkeep.
	 */
	private float energy = 500.0f;
	private float armor = 200.0f;
	private float facing = 0.0f;
	/**
	 * Updated in place by setTargetPoint, so getTargetPoint hands out the same live vector.
	 */
	private Vector2f targetPoint = new Vector2f();
	
	private ShipShield shield;
	/**
	 * Null whenever the ship is not firing; fire creates it and registers it with the engine, and
	 * stopFire unregisters it and nulls it again.
	 */
	private Beam ray;
	
	/**
	 * Width in degrees of the arc around facing that the shield may point into; weaponCoverage
	 * bounds the beam the same way.
	 */
	private float shieldCoverage = 195.0f;
	private float weaponCoverage = 120.0f;
	
	private Sprite sprite;
	
	private CombatEngine2 engine;
	
	
	private static final String SHIP_TEXTURE = "graphics/longbow.png";
	private static final String FIGHTER_TEXTURE = "graphics/reaper.png";
	/**
	 * Textures are preloaded once per class; a failure is only printed, and the constructors still
	 * call loadTexture afterwards.
	 */
	static
	{
		try
		{
			TextureLoader.preload(SHIP_TEXTURE, SHIP_TEXTURE);
			TextureLoader.preload(FIGHTER_TEXTURE, FIGHTER_TEXTURE);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	
	public Ship(CombatEngine2 engine)
	{
		this.engine = engine;
		sprite = new Sprite(TextureLoader.loadTexture(SHIP_TEXTURE));
		sprite.setAngle(0.0f);
		sprite.setSize(50.0f, 50.0f);
		this.setRadius(15.0f);
		this.setShieldRadius(30.0f);
		shield = new ShipShield(this);
		ray = null;
	}
	
	//this represents a fighter
	public Ship(CombatEngine2 engine, boolean fighter)
	{
		this.engine = engine;
		sprite = new Sprite(TextureLoader.loadTexture(FIGHTER_TEXTURE));
		sprite.setAngle(0.0f);
		sprite.setSize(25.0f, 25.0f);
		this.setRadius(10.0f);
		this.setShieldRadius(20.0f);
		shield = new ShipShield(this);
		ray = null;
	}
	
	
	
	/**
	 * Filled between ticks by giveCommand and consumed and emptied by advance.
	 */
	private List<Command> commands = new ArrayList<Command>();
	
	public static class Command
	{
		public CommandType type;
		/**
		 * FIRE and RAISE_SHIELD cast this to a Vector2f target point; the other command types
		 * ignore it.
		 */
		public java.lang.Object data;
		
		public Command(CommandType type, java.lang.Object data)
		{
			this.type = type;
			this.data = data;
		}
	}
	
	public static enum CommandType
	{
		TURN_LEFT,
		TURN_RIGHT,
		ACCELERATE,
		DECELERATE,
		FIRE,
		RAISE_SHIELD
	}
	
	public void giveCommand(Command command)
	{
		commands.add(command);
	}
	
	
	@Override
	public void advance(float amount) 
	{
		// These flags record whether this tick kept the beam or shield alive, because both are
		// switched off after the loop unless refreshed.
		boolean doneFiring = false;
		boolean raisingShields = false;
		for (Command command : commands)
		{
			switch (command.type)
			{
				case TURN_LEFT:
					turnLeft(amount);
					break;
				
				case TURN_RIGHT:
					turnRight(amount);
					break;
					
				case ACCELERATE:
					accelerate(amount);
					break;
					
				case DECELERATE:
					decelerate(amount);
					break;
					
				case FIRE:
					if (fire(engine, (Vector2f)command.data, amount)) doneFiring = true;
					break;
					
				case RAISE_SHIELD:
					raisingShields = true;
					raiseShields((Vector2f)command.data);
					break;
			}
		}
		
		// Clearing here means a command acts for exactly one tick and must be given again to
		// continue.
		commands.clear();

		if (!raisingShields) lowerShields();
		
		// Besides removing the beam, stopFire charges its one-off energy cost, so stopping firing
		// costs energy.
		if (!doneFiring) stopFire(engine);
		
		//Regenerate energy
		this.energy += this.energyRegen * amount;
		if (energy > maxEnergy) energy = maxEnergy;
		
		// Pay the cost of maintaining the shield field
		if (this.getShield().isActive())
		{
			this.energy -= this.getShield().getUpkeep() * amount;
			if (energy < 0.0f) energy = 0.0f;
		}
		
		// If energy runs low, lower the shields immediately
		if (this.energy <= 20.0f)
		{
			lowerShields();
		}
	}
	
	
	
	
	private void turnLeft(float amount)
	{
		// turnRate is degrees per second and left increases facing; at 120 and amount 0.1 the ship
		// turns 12 degrees.
		float turn = amount * this.getTurnRate();
		this.setFacing(this.getFacing() + turn);
	}
	
	private void turnRight(float amount)
	{
		float turn = amount * this.getTurnRate();
		this.setFacing(this.getFacing() - turn);
	}
	
	
	private void accelerate(float amount) 
	{
		// Adds a facing-aligned impulse of acceleration*amount to the velocity and then rescales
		// the velocity so its length never exceeds maxSpeed.
		Vector2f acceleration = Utils.angleToVector(this.getFacing());
		acceleration.scale(amount * getAcceleration());
		Vector2f.add(new Vector2f(this.getVelocity()), acceleration, this.getVelocity());
		
		float currentMag = this.getVelocity().length();
		if (currentMag >= getMaxSpeed())
		{
			this.getVelocity().scale(getMaxSpeed() / currentMag);
		}
	}
	
	private void decelerate(float amount) 
	{
		// Braking pushes against the current velocity at a third of acceleration, so with 300 the
		// speed drops by 10 in a 0.1 tick; a ship already at rest returns early, which also avoids
		// normalising a zero vector.
		Vector2f dir = new Vector2f(this.getVelocity());
		if (dir.length() == 0.0f) return;
		dir.normalise();
		dir.scale(-1);
		dir.scale(amount * getAcceleration() / 3.0f);
		Vector2f.add(new Vector2f(this.getVelocity()), dir, this.getVelocity());
		
		float currentMag = this.getVelocity().length();
		if (currentMag >= getMaxSpeed())
		{
			this.getVelocity().scale(getMaxSpeed() / currentMag);
		}
		
		// Speeds at or below 1 snap to zero, so braking ends at rest instead of shrinking forever.
		if (currentMag <= 1.0f)
		{
			this.getVelocity().set(0.0f, 0.0f);
		}
	}
	
	/**
	 * Points the shield toward the target, clamping the angle into the shieldCoverage arc around
	 * facing when the target lies outside it.
	 */
	private void raiseShields(Vector2f targetPoint)
	{
		Vector2f relative = new Vector2f();
		Vector2f.sub(targetPoint, this.getLocation(), relative);
		float angle = Utils.vectorToAngle(relative);
		
		if (!Utils.isWithinArc(this.getFacing(), shieldCoverage, this.getLocation(), targetPoint))
		{
			angle = Utils.clampToArc(this.getFacing(), shieldCoverage, angle);
		}

		this.getShield().setActive(true);
		this.getShield().setFacing(angle);
	}
	
	private void lowerShields()
	{
		this.getShield().setActive(false);
	}
	
	
	
	/**
	 * Returns true only when this tick's cost could be paid; otherwise the beam is stopped and
	 * advance will not keep it alive.
	 */
	private boolean fire(CombatEngine2 engine, Vector2f targetPoint, float amount) 
	{
		Beam ray = null;
		// A new beam exists only locally until the cost check passes, so an unaffordable first
		// shot never reaches the engine.
		if (this.ray == null) ray = new Beam(this);
		else ray = this.ray;
		
		float cost = ray.getCostPerSecond() * amount;
		
		if (this.energy < cost) 
		{
			stopFire(engine);
			return false;
		}
		
		if (this.ray == null)
		{
			this.ray = ray;
			engine.addEntity(this.ray);
		}
		
		this.energy -= cost;
		
		setTargetPoint(targetPoint.x, targetPoint.y);
		
		return true;
	}
	
	/**
	 * Public so callers can end firing directly; without a beam it only sets ray to null.
	 */
	public void stopFire(CombatEngine2 engine)
	{
		if (ray != null) 
		{
			engine.removeEntity(ray);
			this.energy -= ray.getEnergyCost();
			if (this.energy < 0.0f) this.energy = 0.0f;
		}
		
		ray = null;
	}
	
	public EnumSet<RenderLayer> getActiveLayers() {
		return EnumSet.of(RenderLayer.SHIP_LAYER);
	}

	public void render(RenderLayer layer, Viewport view) {
		this.sprite.setAngle(this.facing + 90.0f);
		this.sprite.renderAtCenter(this.getLocation().x, this.getLocation().y);
		if (shield.isActive())
		{
			shield.render();
		}
		if (ray != null) ray.render();
	}
	
	
	
	public float getAcceleration() {
		return acceleration;
	}
	public void setAcceleration(float acceleration) {
		this.acceleration = acceleration;
	}
	public float getArmor() {
		return armor;
	}
	public void setArmor(float armor) {
		this.armor = armor;
	}
	public float getEnergy() {
		return energy;
	}
	public void setEnergy(float energy) {
		this.energy = energy;
	}
	public float getEnergyRegen() {
		return energyRegen;
	}
	public void setEnergyRegen(float energyRegen) {
		this.energyRegen = energyRegen;
	}
	public float getFacing() {
		return facing;
	}
	
	/**
	 * Wraps facing into the 0 to 360 range for inputs above -360: 370 becomes 10 and -30 becomes
	 * 330.
	 */
	public void setFacing(float facing) {
		while (facing > 360.0f) facing -= 360.0f;
		if (facing < 0.0f) facing += 360.0f;
		this.facing = facing;
	}


	public float getMaxArmor() {
		return maxArmor;
	}


	public void setMaxArmor(float maxArmor) {
		this.maxArmor = maxArmor;
	}


	public float getMaxEnergy() {
		return maxEnergy;
	}

	public void setMaxEnergy(float maxEnergy) {
		this.maxEnergy = maxEnergy;
	}

	public float getMaxSpeed() {
		return maxSpeed;
	}
	public void setMaxSpeed(float maxSpeed) {
		this.maxSpeed = maxSpeed;
	}
	public Sprite getSprite() {
		return sprite;
	}
	public void setSprite(Sprite sprite) {
		this.sprite = sprite;
	}
	public float getTurnRate() {
		return turnRate;
	}
	public void setTurnRate(float turnRate) {
		this.turnRate = turnRate;
	}
	public ShipShield getShield() {
		return shield;
	}

	
	public Vector2f getTargetPoint() {
		return targetPoint;
	}
	/**
	 * Always records the target; when a beam exists it also places the beam from the ship's
	 * location out to its full length along the target angle, clamped to the weaponCoverage arc.
	 */
	public void setTargetPoint(float ex, float ey)
	{
		targetPoint.x = ex;
		targetPoint.y = ey;
		
		if (ray == null) return;
		
		float bx = this.getLocation().x;
		float by = this.getLocation().y;
		
		Vector2f relative = new Vector2f();
		Vector2f.sub(targetPoint, this.getLocation(), relative);
		float angle = Utils.vectorToAngle(relative);
		
		if (!Utils.isWithinArc(this.getFacing(), weaponCoverage, this.getLocation(), targetPoint))
		{
			angle = Utils.clampToArc(this.getFacing(), weaponCoverage, angle);
		}
		
		Vector2f direction = Utils.angleToVector(angle);
		
		// For a direction of (1, 0) and length L, the end point is L units to the right of the
		// ship regardless of target distance.
		float currX = bx + (direction.x * ray.getLength());
		float currY = by + (direction.y * ray.getLength());
		
		ray.setStart(new Vector2f(bx, by));
		ray.setEnd(new Vector2f(currX, currY));
	}
	public float getShieldCoverage() {
		return shieldCoverage;
	}
	public void setShieldCoverage(float shieldCoverage) {
		this.shieldCoverage = shieldCoverage;
	}
	public float getWeaponCoverage() {
		return weaponCoverage;
	}
	public void setWeaponCoverage(float weaponCoverage) {
		this.weaponCoverage = weaponCoverage;
	}


	public int getOwner() {
		return owner;
	}


	public void setOwner(int owner) {
		this.owner = owner;
	}
}
