/*
 * Stores one mission's descriptive data (name, author, category, subtitle, tags, briefing, title,
 * background sprite) and the script path of its definition plugin. BattleMissionBuilder's
 * constructor calls getPlugin to let that plugin define the battle, then reads the background
 * sprite.
 */
package com.fs.starfarer.title.mission;

import com.fs.starfarer.api.mission.MissionDefinitionPlugin;
import com.fs.starfarer.loading.scripts.ScriptStore;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class MissionSpec
{
	public enum Difficulty {
		EASY, MEDIUM, HARD
	}

	private String name;
	private String author;
	private String category;
	private String subtitle;
	/**
	 * getTags returns this list itself, so callers add tags through it.
	 */
	private List<String> tags = new ArrayList<String>();
	/**
	 * Briefing and title start empty, while name, author, category, subtitle and background sprite
	 * stay null until set.
	 */
	private String briefing = "";
	private String title = "";
	private String backgroundSprite = null;
	
	private String pluginPath;
	private String specPath;

	public MissionSpec(String specPath)
	{
		this.specPath = specPath;
	}

	public String getSpecPath()
	{
		return specPath;
	}

	public String getBackgroundSprite()
	{
		return backgroundSprite;
	}

	public void setBackgroundSprite(String backgroundSprite)
	{
		this.backgroundSprite = backgroundSprite;
	}

	public String getBriefing()
	{
		return briefing;
	}

	public void setBriefing(String briefing)
	{
		this.briefing = briefing;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public MissionDefinitionPlugin getPlugin()
	{
		// Looked up through ScriptStore on each call; a script of another type throws
		// ClassCastException here.
		return (MissionDefinitionPlugin) ScriptStore.getScript(pluginPath);
	}
	
	public void setPluginPath(String path)
	{
		this.pluginPath = path;
	}

	public List<String> getTags()
	{
		return tags;
	}
}
