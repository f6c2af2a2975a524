package com.fs.starfarer.loading.specs;

import com.fs.starfarer.combat.entities.ship.ShipEntity;

public class EngineSpec implements Cloneable
{

	private float turnRate;
	private float speed;
	private float acceleration;
	private float deceleration;
	private float scale;
	@Override
	public EngineSpec clone()
	{
		try
		{
			// All fields are primitives, so the copy is fully independent.
			return (EngineSpec)super.clone();
		} catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public EngineSpec()
	{
	}
	
	public EngineSpec(float turnRate, float speed, float acceleration,
			float deceleration, float scale)
	{
		super();
		this.turnRate = turnRate;
		this.speed = speed;
		this.acceleration = acceleration;
		this.deceleration = deceleration;
		this.scale = scale;
	}
	
	public float getTurnRate()
	{
		return turnRate;
	}
	public void setTurnRate(float turnRate)
	{
		this.turnRate = turnRate;
	}
	
	public float getSpeed()
	{
		return speed;
	}
	
	public void setSpeed(float speed)
	{
		this.speed = speed;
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

	public float getScale()
	{
		return scale;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}
	
	// "scale" holds the top speed (the sheet's "max speed" column)
	public float getMaxSpeed()
	{
		return scale;
	}
	
	/*
	 * Crude maneuverability rating: averages four handling ratios and maps the result
	 * to a descriptive label.
	 */
	public String getRating(ShipEntity e)
	{
		// Zero speed or scale gives an infinite or NaN ratio; NaN fails every test below and rates
		// "Very Poor".
		float ratio = turnRate / speed + acceleration / scale + deceleration / scale
				+ speed / 200f;
		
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
			return "Poor";
		}
		else
			return "Very Poor";
	}
}
