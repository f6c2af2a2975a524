/*
 * Holds a mutable name paired with a 2D position; the constructor and setter keep the given
 * Vector2f reference itself, so later changes to that vector show through here.
 */
package com.fs.starfarer.loading.specs;

import org.lwjgl.util.vector.Vector2f;

public class NamedPosition
{
	private Vector2f position;
	private String name;
	
	public NamedPosition(String name, Vector2f position)
	{
		super();
		this.position = position;
		this.name = name;
	}

	public Vector2f getPosition()
	{
		return position;
	}

	public void setPosition(Vector2f position)
	{
		this.position = position;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
