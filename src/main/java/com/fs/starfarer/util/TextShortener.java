/*
 * Shortens display text to fit a pixel width measured with a given font. The factories fill an
 * ordered list of regex replacements, and shorten applies them cumulatively, re-measuring after
 * each, stops at the first result that fits, and if none does trims characters and appends an
 * ellipsis. The general list is case-sensitive with paired capitalised forms, the weapon list uses
 * case-insensitive patterns, and the ship shortener puts its own case-sensitive class
 * abbreviations ahead of the general list. Every pattern goes through String.replaceAll, so
 * entries are regular expressions.
 */
package com.fs.starfarer.util;

import com.fs.graphics.text.FontLibrary;
import com.fs.graphics.text.TextRenderer;
import com.fs.util.container.Pair;

import java.util.ArrayList;
import java.util.List;

public class TextShortener {
	/**
	 * Order matters: later patterns see the output of earlier ones, and the first numFirst entries
	 * come from addFirstReplacement.
	 */
	private List<Pair<String, String>> replacements = new ArrayList<Pair<String, String>>();
	/**
	 * Count of entries inserted at the front; the next one goes at this index, keeping them in
	 * written order ahead of every normal entry.
	 */
	private int numFirst = 0;
	private TextRenderer renderer;
	private float maxWidth;
	
	public static String shortenName(String name, String font, float maxWidth) {
		// Builds a fresh general shortener, with its own font lookup and renderer, on every call.
		return createGeneralShortener(font, maxWidth).shorten(name);
	}
	
	public static TextShortener createWeaponShortener(String font, float maxWidth) {
		TextShortener t = new TextShortener();
		t.renderer = new TextRenderer(FontLibrary.getFont(font));
		t.maxWidth = maxWidth;
		
		// Case-insensitive patterns write lowercase output, so 'Heavy Laser' ends up as 'hv lsr'
		// if both steps are needed.
		t.addReplacement("(?i)launcher", "lchr");
		t.addReplacement("(?i)rocket", "rkt");
		t.addReplacement("(?i)torpedo", "trp");
		t.addReplacement("(?i)autocannon", "ac");
		t.addReplacement("(?i)machine gun", "mg");
		t.addReplacement("(?i)missile", "mssl");
		t.addReplacement("(?i)laser", "lsr");
		t.addReplacement("(?i)assault", "asslt");
		// Runs after 'assault', so 'Assault Gun' first becomes 'asslt Gun' and then 'ag'.
		t.addReplacement("(?i)asslt gun", "ag");
		t.addReplacement("(?i)heavy", "hv");
		t.addReplacement("(?i)light", "lt");
		t.addReplacement("(?i)blaster", "blstr");
		t.addReplacement("(?i)driver", "drvr");
		
		// generic narrowing down
		t.addReplacement("(?i)-class", "-cls");
		
		// The shared list comes after the weapon terms, so 'Heavy Machine Gun' can reach it as 'hv
		// mg', which its 'hv mg' entry turns into 'hmg'.
		addWeaponAbbreviations(t);
		
		return t;
	}
	
	public static TextShortener createShipShortener(String font, float maxWidth) {
		// The general list sits at the start; the entries below are appended after it, and
		// addFirstReplacement entries are inserted ahead of it.
		TextShortener t = createGeneralShortener(font, maxWidth);
		// Class suffixes are dropped entirely here, rather than shortened to '-cls' as in the
		// weapon shortener.
		t.addReplacement("(?i)-class", "");
		t.addReplacement(" class", "");
		
		// case-sensitive; these run in written order, ahead of the general list
		t.addFirstReplacement("Battlecruiser", "BC");
		t.addFirstReplacement("battlecruiser", "BC");
		
		t.addFirstReplacement("Battlecarrier", "BCV");
		t.addFirstReplacement("battlecarrier", "BCV");
		
		t.addFirstReplacement("Battleship", "BB");
		t.addFirstReplacement("battleship", "BB");
		
		
		// Compound names must precede their shorter parts: 'Light Cruiser' is matched here before
		// 'Cruiser' below could leave 'Light CA'.
		t.addFirstReplacement("Light Cruiser", "CL");
		t.addFirstReplacement("light cruiser", "CL");
		
		t.addFirstReplacement("Heavy Cruiser", "CA");
		t.addFirstReplacement("heavy cruiser", "CA");
		
		t.addFirstReplacement("Destroyer", "DD");
		t.addFirstReplacement("destroyer", "DD");
		
		// 'cruiser' would also match inside 'battlecruiser', which is why the battlecruiser
		// entries sit earlier; 'superfreighter' and 'freighter' rely on the same order.
		t.addFirstReplacement("Cruiser", "CA");
		t.addFirstReplacement("cruiser", "CA");
		
		t.addFirstReplacement("Frigate", "FF");
		t.addFirstReplacement("frigate", "FF");
		
		t.addFirstReplacement("Civilian", "civ");
		t.addFirstReplacement("civilian", "civ");
		
		t.addFirstReplacement("Carrier", "CV");
		t.addFirstReplacement("carrier", "CV");
		
		t.addFirstReplacement("Superfreighter", "SFRT");
		t.addFirstReplacement("superfreighter", "SFRT");
		
		t.addFirstReplacement("Freighter", "FRT");
		t.addFirstReplacement("freighter", "FRT");
		
		t.addFirstReplacement("Tanker", "TKR");
		t.addFirstReplacement("tanker", "TKR");
		
		t.addFirstReplacement("Transport", "TR");
		t.addFirstReplacement("transport", "TR");
		
		t.addFirstReplacement("Phase", "PH");
		t.addFirstReplacement("phase", "PH");
		
		t.addFirstReplacement("Combat", "CBT");
		t.addFirstReplacement("combat", "CBT");
		
		t.addFirstReplacement("Gunship", "GS");
		t.addFirstReplacement("gunship", "GS");
		
		t.addFirstReplacement("Shuttle", "SH");
		t.addFirstReplacement("shuttle", "SH");
		
		t.addFirstReplacement("Missile", "MS");
		t.addFirstReplacement("missile", "MS");
		
		t.addFirstReplacement("Fast", "F");
		t.addFirstReplacement("fast", "F");
		
		return t;
	}
	
	public static TextShortener createGeneralShortener(String font, float maxWidth) {
		TextShortener t = new TextShortener();
		t.renderer = new TextRenderer(FontLibrary.getFont(font));
		t.maxWidth = maxWidth;
		
		// Most terms are listed twice, lowercase and capitalised, because these patterns are
		// case-sensitive; 'Assault Gun' becomes 'Asslt Gun' and then 'AG'.
		t.addReplacement("light-years", "ly");
		
		t.addReplacement("Package", "Pkg");
		t.addReplacement("package", "pkg");
		
		t.addReplacement("Blueprint", "BP");
		t.addReplacement("blueprint", "bp");
		
		t.addReplacement("launcher", "lchr");
		t.addReplacement("Launcher", "Lchr");
		
		t.addReplacement("rocket", "rkt");
		t.addReplacement("Rocket", "Rkt");
		
		t.addReplacement("torpedo", "trp");
		t.addReplacement("Torpedo", "Trp");
		
		t.addReplacement("autocannon", "ac");
		t.addReplacement("Autocannon", "AC");
		
		t.addReplacement("machine gun", "mg");
		t.addReplacement("Machine Gun", "MG");
		
		t.addReplacement("missile", "mssl");
		t.addReplacement("Missile", "Mssl");
		
		t.addReplacement("laser", "lsr");
		t.addReplacement("Laser", "Lsr");
		
		t.addReplacement("assault", "asslt");
		t.addReplacement("Assault", "Asslt");
		
		t.addReplacement("asslt gun", "ag");
		t.addReplacement("Asslt Gun", "AG");
		
		t.addReplacement("heavy", "hv");
		t.addReplacement("Heavy", "Hv");
		
		t.addReplacement("light", "lt");
		t.addReplacement("Light", "Lt");
		
		t.addReplacement("blaster", "blstr");
		t.addReplacement("Blaster", "Blstr");
		
		t.addReplacement("driver", "drvr");
		t.addReplacement("Driver", "Drvr");
		
		// A name like 'Star System' first becomes 'System', and only if still too wide does the
		// later case-insensitive 'system' entry make it 'syst'.
		t.addReplacement("Star System", "System");
		t.addReplacement("star system", "system");
		
		addWeaponAbbreviations(t);
		
		t.addReplacement("station", "stn");
		t.addReplacement("Station", "Stn");
		
		t.addReplacement("commander", "cmdr");
		t.addReplacement("Commander", "Cmdr");
		
		t.addReplacement("captain", "capt");
		t.addReplacement("Captain", "Capt");
		
		t.addReplacement("enterprise", "ent");
		t.addReplacement("Enterprise", "Ent");
		
		t.addReplacement("exported", "exp.");
		
		t.addReplacement("Ship Hulls & Weapons", "Ship Hulls");
		
		return t;
	}
	
	private void addFirstReplacement(String regexp, String replace) {
		replacements.add(numFirst++, new Pair<String, String>(regexp, replace));
	}
	private void addReplacement(String regexp, String replace) {
		replacements.add(new Pair<String, String>(regexp, replace));
	}
	
	public String shorten(String s) {
		// Text that already fits is returned unchanged without trying any replacement.
		float w = renderer.getTextWidth(s);
		float ellipsisThreshold = maxWidth;
		if (w > maxWidth) {
			// apply replacements in order until the text fits
			for (Pair<String, String> pair : replacements) {
				// Each replacement applies to the result so far, and the width is measured after
				// every entry, even one that matched nothing.
				s = s.replaceAll(pair.one, pair.two);
				w = renderer.getTextWidth(s);
				if (w <= maxWidth) break;
			}
			// still too wide: trim characters and append an ellipsis
			if (w > ellipsisThreshold) {
				// Drops one trailing character at a time until the text plus '...' fits; if even
				// '...' alone is too wide the loop stops at an empty string and the result is just
				// '...'.
				while ((w = renderer.getTextWidth("" + s + "...")) > ellipsisThreshold) {
					if (s.isEmpty()) break;
					s = s.substring(0, s.length() - 1);
				}
				s = s + "...";
			}
			return s;
		}
		
		return s;
	}     
	
	public static void addWeaponAbbreviations(TextShortener t) {
		// Longer phrases precede their shorter forms, such as 'bombardment' before 'bombard' and
		// 'electromagnetic pulse' before 'electromagnetic', so the longer match wins.
		t.addReplacement("(?i)accelerator", "acltr");
		t.addReplacement("(?i)amplifier", "amp");
		t.addReplacement("(?i)area denial cannon", "adc");
		t.addReplacement("(?i)artillery", "arty");
		t.addReplacement("(?i)atomic", "atom");
		t.addReplacement("(?i)autocnn", "ac");
		t.addReplacement("(?i)battery", "bttry");
		t.addReplacement("(?i)beamer", "bmr");
		t.addReplacement("(?i)bombardment", "bmbrd");
		t.addReplacement("(?i)bombard", "bmbrd");
		t.addReplacement("(?i)burst", "brst");
		t.addReplacement("(?i)cannon", "cnn");
		t.addReplacement("(?i)charged", "chrg");
		t.addReplacement("(?i)charge", "chrg");
		t.addReplacement("(?i)chemical", "chem");
		t.addReplacement("(?i)close in weapon system", "ciws");
		t.addReplacement("(?i)close in weapons system", "ciws");
		t.addReplacement("(?i)close-in weapon system", "ciws");
		t.addReplacement("(?i)close-in weapons system", "ciws");
		t.addReplacement("(?i)close quarters", "cq");
		t.addReplacement("(?i)close quarter", "cq");
		t.addReplacement("(?i)close-quarters", "cq");
		t.addReplacement("(?i)close-quarter", "cq");
		t.addReplacement("(?i)cryogenic", "cryo");
		t.addReplacement("(?i)disruptor", "dsrptr");
		t.addReplacement("(?i)drone", "drn");
		t.addReplacement("(?i)electromagnetic pulse", "emp");
		t.addReplacement("(?i)electromagnetic", "em");
		t.addReplacement("(?i)em pulse", "emp");
		t.addReplacement("(?i)gatling", "gat");
		t.addReplacement("(?i)generator", "gen");
		t.addReplacement("(?i)graser", "grsr");
		t.addReplacement("(?i)graviton", "grav");
		t.addReplacement("(?i)gravity", "grav");
		// These catch names already partly abbreviated by earlier entries, such as 'hv mg' and 'lt
		// mg', as well as the unabbreviated forms.
		t.addReplacement("(?i)heavy machine gun", "hmg");
		t.addReplacement("(?i)heavy mg", "hmg");
		t.addReplacement("(?i)hv machine gun", "hmg");
		t.addReplacement("(?i)hv mg", "hmg");
		t.addReplacement("(?i)howitzer", "hwtzr");
		t.addReplacement("(?i)hv ac", "hac");
		t.addReplacement("(?i)light machine gun", "lmg");
		t.addReplacement("(?i)light mg", "lmg");
		t.addReplacement("(?i)lt machine gun", "lmg");
		t.addReplacement("(?i)lt mg", "lmg");
		t.addReplacement("(?i)long range", "lr");
		t.addReplacement("(?i)long-range", "lr");
		t.addReplacement("(?i)magnetic", "mag");
		t.addReplacement("(?i)maser", "msr");
		t.addReplacement("(?i)medium range", "mr");
		t.addReplacement("(?i)medium-range", "mr");
		t.addReplacement("(?i)mortar", "mrtr");
		t.addReplacement("(?i)nuclear", "nuke");
		t.addReplacement("(?i)particle", "prtcl");
		t.addReplacement("(?i)prismatic", "prsm");
		t.addReplacement("(?i)projector", "prjctr");
		t.addReplacement("(?i)psionic", "psi");
		t.addReplacement("(?i)psychic", "psy");
		t.addReplacement("(?i)repeater", "rptr");
		t.addReplacement("(?i)scanner", "scnr");
		t.addReplacement("(?i)short range", "sr");
		t.addReplacement("(?i)short-range", "sr");
		t.addReplacement("(?i)spinal", "spnl");
		t.addReplacement("(?i)stand off", "stdoff");
		t.addReplacement("(?i)stand-off", "stdoff");
		t.addReplacement("(?i)strategic", "stg");
		// Case-insensitive with lowercase output, so it also shortens words such as 'Systems' to
		// 'systs'.
		t.addReplacement("(?i)system", "syst");
		t.addReplacement("(?i)tactical", "tac");
		t.addReplacement("(?i)teleporter", "tlptr");
		t.addReplacement("(?i)xaser", "xsr");
		t.addReplacement("(?i)xraser", "xsr");
	}
	
}
