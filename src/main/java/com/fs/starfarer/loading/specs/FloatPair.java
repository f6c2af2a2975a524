package com.fs.starfarer.loading.specs;

public class FloatPair implements Cloneable {

	private float first;
	private float second;
	@Override
	public FloatPair clone()
	{
		try
		{
			// Both fields are primitives, so the clone is independent of this pair.
			return (FloatPair)super.clone();
		} catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	/** As a hull's armor spec, first is the hitpoints. */
	public float getHitpoints() {
		return first;
	}
	
	/** As a hull's armor spec, second is the armor rating. */
	public float getArmorRating() {
		return second;
	}
	
	public FloatPair ()
	{
		
	}
	
	public FloatPair(float first, float second) {
		super();
		this.first = first;
		this.second = second;
	}
	
	/**
	 * second keeps its default of 0.
	 */
	public FloatPair(float first)
	{
		super();
		this.first = first;
	}
	
	
	public float getSecond() {
		return second;
	}
	public void setSecond(float second) {
		this.second = second;
	}
	public float getFirst() {
		return first;
	}
	public void setFirst(float first) {
		this.first = first;
	}

}
