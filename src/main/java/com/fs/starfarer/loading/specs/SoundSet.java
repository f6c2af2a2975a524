/*
 * Holds a list of sound variants and named groups that narrow which variants apply and scale their
 * pitch and volume. The JSON constructor loads the flat sound list first, then builds groups whose
 * entries point into that list by index. pickSound intersects the groups for a source id and a
 * hull size, then picks one remaining sound at random. It returns a new spec whose pitch and
 * volume multiply the group values with the sound's own.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.combat.ShipAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundSet 
{
	//String =  unique hullsize key, can be anything
	private Map<String, SoundGroup> groups = new HashMap<String, SoundGroup>();

	private List<SoundSpec> sounds = new ArrayList<SoundSpec>();
	
	private class SoundGroup
	{
		private List <SoundSpec> sounds = new ArrayList<SoundSpec>();
		float pitch;
		float volume;
	}
	
	/**
	 * Chains to the array constructor first so that loadGroup can resolve indices. Keys named
	 * after a hull size, and every other key except "sounds", each become a group, so every such
	 * value must be an object with pitch and volume.
	 */
	public SoundSet (JSONObject obj) throws JSONException
	{		
		this(obj.getJSONArray("sounds"));
		
		List<String> extraKeys = new ArrayList<String>(Arrays.asList(JSONObject.getNames(obj)));
		
		extraKeys.remove ("sounds");
		
		//load keys specific to hull sizes
		for (ShipAPI.HullSize size : ShipAPI.HullSize.values())
		{
			String k = size.name();
			extraKeys.remove(k);
			
			if (obj.has(k))
			{
				JSONObject sub = obj.getJSONObject(k);
				groups.put(k, loadGroup(sub));
			}
		}
		
		//load extra keys (can be whatever)
		for (String extra : extraKeys)
		{
			if (obj.has(extra))
			{
				JSONObject sub = obj.getJSONObject(extra);
				groups.put(extra, loadGroup(sub));
			}
		}
	}
	
	private SoundGroup loadGroup (JSONObject subsub) throws JSONException
	{
		SoundGroup result = new SoundGroup ();
		
		//load pitch and volume
		result.pitch = (float)subsub.getDouble("pitch");
		result.volume = (float)subsub.getDouble("volume");
		
		// Without a "sounds" array the group reuses the set's own list object, so it matches every
		// sound, including ones added later through addSound. An index outside the list throws
		// IndexOutOfBoundsException.
		JSONArray array = subsub.optJSONArray("sounds");
		
		if (array != null)
		{
			for (int i = 0; i < array.length(); i++)
			{
				int sound = array.getInt(i);
				result.sounds.add(sounds.get(sound));
			}
		}
		else
		{
			//null array means that this group applies to all sounds (basically, a general pitch/volume modifier)
			result.sounds = sounds;
		}
		
		return result;
	}
	
	public SoundSet(JSONArray array) throws JSONException
	{
		super();
		
		//first, load whole sounds list - records can just refer to sounds in this list by index
		
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject obj = array.getJSONObject(i);
			
			SoundSpec spec = new SoundSpec (obj);
			
			sounds.add (spec);
		}
	}
	
	public SoundSet ()
	{
		
	}
	
	public SoundSet (SoundSpec sound)
	{
		sounds.add(sound);
	}
	
	public void addSound (SoundSpec sound)
	{
		sounds.add(sound);
	}
	
	public SoundSpec pickRandom ()
	{
		if (sounds.isEmpty()) return null;
		// Math.random stays below 1, so the index stays in range: with 3 sounds, 0.99 gives 2.97,
		// truncated to 2. The stored spec is returned without any group scaling.
		int index = (int)(sounds.size() * Math.random());
		return sounds.get(index);
	}

	public SoundSpec pickSound (SoundKeySource soundKeySource, ShipAPI.HullSize size) 
	{
		return pickSound(soundKeySource.getSoundSourceId(), size);
	}
	
	public SoundSpec pickSound (String sourceID, ShipAPI.HullSize size) 
	{
		if (sounds.isEmpty()) return null;
		
		if ((sourceID == null) && size == null) return pickRandom();
		
		List<SoundSpec> candidates = new ArrayList<SoundSpec> (sounds);
		
		float overallPitch = 1f;
		float overallVolume = 1f;

		if (sourceID != null)
		{
			SoundGroup group = groups.get(sourceID);
			if (group != null)
			{
				candidates.retainAll(group.sounds);
				overallPitch *= group.pitch;
				overallVolume *= group.volume;
			}
		}
		
		if (size != null)
		{
			SoundGroup group = groups.get(size.name());
			if (group != null)
			{
				candidates.retainAll(group.sounds);
				overallPitch *= group.pitch;
				overallVolume *= group.volume;
			}
		}
		
		// If the source group and the hull-size group share no sounds, nothing is left and null is
		// returned.
		if (candidates.isEmpty()) return null;
		
		
		int index = (int)(candidates.size() * Math.random());

		SoundSpec result = candidates.get(index);
		
		// For example, a source group pitch of 1.2, a hull group pitch of 0.5 and a sound pitch of
		// 1 give 0.6; a missing group leaves its factor at 1.
		overallPitch *= result.getPitch();
		overallVolume *= result.getVolume();
		
		return new SoundSpec (result.getFilePath(), 
				overallPitch, 
				overallVolume);
	}

	public List<SoundSpec> getSounds() {
		return sounds;
	}
}
