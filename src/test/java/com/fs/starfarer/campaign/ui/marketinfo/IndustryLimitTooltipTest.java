/*
 * Checks the order of the list the industry-limit tooltip builds from a market. Markets, factions,
 * industries and their specs are all dynamic proxies that answer by method name alone. One
 * wrapping proxy adds instantiateIndustry, so the tooltip can see what each upgrade becomes. The
 * test builds the tooltip, collects the indented text labels and compares them to the expected
 * order.
 */
package com.fs.starfarer.campaign.ui.marketinfo;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.econ.impl.ConstructionQueue;
import com.fs.starfarer.api.loading.IndustrySpecAPI;
import com.fs.starfarer.ui.GridCellView;
import com.fs.starfarer.ui.TextLabel;

public class IndustryLimitTooltipTest {

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, java.util.function.Function<String, Object> answer) {
		// The answer depends only on the method name; the arguments are ignored.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> answer.apply(m.getName()));
	}

	private static Industry industry(String name, boolean isIndustry, boolean structure, boolean special, String upgrade) {
		// hasTag answers the structure flag whatever tag is asked for, and getUpgrade answers the
		// upgrade id. Every other spec method answers null.
		IndustrySpecAPI spec = proxy(IndustrySpecAPI.class, m -> m.equals("hasTag") ? structure : m.equals("isSpecialBuild") ? special
				: m.equals("getUpgrade") ? upgrade : null);
		return proxy(Industry.class, m -> {
			switch (m) {
			case "getCurrentName": return name;
			case "isIndustry": return isIndustry;
			// An industry counts as upgrading exactly when it was given an upgrade id. Every
			// method not listed answers false.
			case "isUpgrading": return upgrade != null;
			case "getSpec": return spec;
			default: return false;
			}
		});
	}

	@Test
	public void listsIndustriesByNameThenUpgradesIntoIndustries() {
		final List<Industry> industries = new ArrayList<Industry>(Arrays.asList(
				industry("Spaceport", false, true, false, "large_port"),
				industry("Mining", true, false, false, null),
				industry("Garrison", false, false, true, "fortress"),
				industry("Orchards", true, false, false, null)));
		final Industry largePort = industry("Large Port", true, true, false, null);
		final Industry fortress = industry("Fortress", true, false, false, null);
		// The faction answers Color.white to every call.
		final FactionAPI faction = proxy(FactionAPI.class, m -> Color.white);
		final ConstructionQueue queue = new ConstructionQueue();
		MarketAPI market = proxy(MarketAPI.class, m -> {
			switch (m) {
			case "getFaction": return faction;
			case "getName": return "Tessera";
			case "getIndustries": return industries;
			case "getConstructionQueue": return queue;
			default: return null;
			}
		});
		// Every call is forwarded to the plain market by reflection except instantiateIndustry.
		// That method returns largePort for "large_port" and fortress for any other id.
		MarketAPI withUpgrades = (MarketAPI) Proxy.newProxyInstance(MarketAPI.class.getClassLoader(), new Class<?>[] {MarketAPI.class},
				(p, m, a) -> m.getName().equals("instantiateIndustry") ? ("large_port".equals(a[0]) ? largePort : fortress)
						: MarketAPI.class.getMethod(m.getName(), m.getParameterTypes()).invoke(market, a));

		IndustryLimitTooltip tooltip = new IndustryLimitTooltip(400f, false, withUpgrades);
		tooltip.beforeShowing();
		List<String> lines = new ArrayList<String>();
		for (GridCellView v : tooltip.getChildrenNonCopy()) {
			// Only labels indented by four spaces count as list lines, and they are compared after
			// trimming.
			if (v instanceof TextLabel && ((TextLabel) v).getText().startsWith("    ")) lines.add(((TextLabel) v).getText().trim());
		}
		// Mining and Orchards come first by name. They are followed by Garrison and Spaceport,
		// which are not industries themselves but upgrade into ones.
		assertEquals(Arrays.asList("Mining", "Orchards", "Garrison (upgrading to Fortress)", "Spaceport (upgrading to Large Port)"), lines);
	}
}
