/*
 * Holds one faction entry's display data parsed from a JSON object: name, type labels, image
 * paths, a sound, and links to a parent faction or channel. Everything is read in the constructor,
 * and afterwards only some fields have setters.
 */
package com.fs.starfarer.loading.specs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FactionSpec {
	/**
	 * Static, so one list is shared by every FactionSpec for the life of the process; the
	 * constructor does not add to it.
	 */
	public static List<String> factionIds = new ArrayList<String>();
	public static List<String> subFactionIds = new ArrayList<String>();
	private String id;
	private String subChannelOf;
	private String name;
	private String faction;
	private String logo;
	private String icon;
	private String image;
	private String sound;
	private String type;
	private String shortType;
	
	/**
	 * The keys name, sound, type and shortType are required and throw JSONException when absent.
	 * Faction, subChannelOf, logo, icon and image default to null.
	 */
	public FactionSpec(String id, JSONObject json) throws JSONException {
		this.id = id;
		this.name = json.getString("name");
		this.faction = json.optString("faction", null);
		this.subChannelOf = json.optString("subChannelOf", null);
		this.logo = json.optString("logo", null);
		this.icon = json.optString("icon", null);
		this.image = json.optString("image", null);
		this.sound = json.getString("sound");
		this.type = json.getString("type");
		this.shortType = json.getString("shortType");
	}

	public String getSubChannelOf() {
		return subChannelOf;
	}

	public String getSound() {
		return sound;
	}

	public String getFaction() {
		return faction;
	}

	public String getType() {
		return type;
	}

	public String getShortType() {
		return shortType;
	}

	public void setFaction(String faction) {
		this.faction = faction;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
}
