/*
 * Holds five handling numbers for a hull and can copy itself through clone, since all its fields
 * are primitives. getRating folds these numbers, or a given ship's modified stats, into a single
 * average and maps that average onto five labels.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.combat.entities.ship.ShipEntity;

public class EngineSpec implements Cloneable
{

	private float turnAcceleration;
	private float maxTurnRate;
	private float acceleration;
	private float deceleration;
	private float maxSpeed;
	@Override
	public EngineSpec clone()
	{
		try
		{
			// All fields are primitives, so the copy is fully independent.
			return (EngineSpec)super.clone();
		} catch (CloneNotSupportedException e)
		{
			// Cannot happen while the class implements Cloneable; the checked exception is wrapped
			// so that clone needs no throws clause.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Leaves every field at zero, which getRating rates "Very Poor" through the NaN path until the
	 * setters run.
	 */
	public EngineSpec()
	{
	}
	
	public EngineSpec(float turnAcceleration, float maxTurnRate, float acceleration,
			float deceleration, float maxSpeed)
	{
		super();
		this.turnAcceleration = turnAcceleration;
		this.maxTurnRate = maxTurnRate;
		this.acceleration = acceleration;
		this.deceleration = deceleration;
		this.maxSpeed = maxSpeed;
	}
	
	public float getTurnAcceleration()
	{
		return turnAcceleration;
	}
	public void setTurnAcceleration(float turnAcceleration)
	{
		this.turnAcceleration = turnAcceleration;
	}
	
	public float getMaxTurnRate()
	{
		return maxTurnRate;
	}
	
	public void setMaxTurnRate(float maxTurnRate)
	{
		this.maxTurnRate = maxTurnRate;
	}
	
	public float getAcceleration()
	{
		return acceleration;
	}
	
	public void setAcceleration(float acceleration)
	{
		this.acceleration = acceleration;
	}
	
	public float getDeceleration()
	{
		return deceleration;
	}
	
	public void setDeceleration(float deceleration)
	{
		this.deceleration = deceleration;
	}

	public float getMaxSpeed()
	{
		return maxSpeed;
	}

	public void setMaxSpeed(float maxSpeed)
	{
		this.maxSpeed = maxSpeed;
	}
	
	/*
	 * Crude maneuverability rating: averages four handling ratios and maps the result
	 * to a descriptive label.
	 */
	public String getRating(ShipEntity e)
	{
		// Zero maxTurnRate or maxSpeed gives an infinite or NaN ratio; NaN fails every test below
		// and rates "Very Poor".
		float ratio = turnAcceleration / maxTurnRate + acceleration / maxSpeed + deceleration / maxSpeed
				+ maxTurnRate / 200f;
		
		// When a ship is given, its modified stats replace the spec's ratio entirely rather than
		// adjust it.
		if (e != null)
		{
			//use the ship's modified stats when a ship is given
			ratio = e.getTurnAcceleration().getModifiedValue() / e.getMaxTurnRate().getModifiedValue() +
					e.getAcceleration().getModifiedValue() / e.getMaxSpeed().getModifiedValue() +
					e.getDeceleration().getModifiedValue() / e.getMaxSpeed().getModifiedValue() +
					e.getMaxTurnRate().getModifiedValue() / 200f;
		}
		
		// e.g. ratios summing to 3.2 average to 0.8, which rates "Good".
		ratio /= 4f;
		
		// Checked from the top, so each label covers its bound up to the next one.
		if (ratio >= 1f)
		{
			return "Excellent";
		}
		else if (ratio >= 0.8f)
		{
			return "Good";
		}
		else if (ratio >= 0.6f)
		{
			return "Medium";
		}
		else if (ratio >= 0.3f)
		{
			// For example, turn acceleration 20, max turn 20, acceleration 50, deceleration 50 and
			// max speed 100 sum to 1 + 0.5 + 0.5 + 0.1 = 2.1, which averages 0.525 and lands here.
			return "Poor";
		}
		else
			return "Very Poor";
	}
}
