package com.fs.starfarer.api.loading;

public interface IndustrySpecAPI {

	boolean hasTag(String tag);

	boolean isSpecialBuild();

	/** The id of the industry this one upgrades to, or null. */
	String getUpgrade();
}
