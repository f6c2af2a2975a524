/*
 * Builds one campaign intel entry whose ContractType, fixed at construction, decides its icon,
 * offering faction, map anchor, list text, tags and sort tier. Both constructors call configure to
 * fill those fields, and each render and tag method then switches on the type. The accepted flag
 * is the one piece of changing state: the Accept and Abandon buttons in the descriptions open a
 * confirmation prompt, and buttonPressConfirmed flips the flag and asks the UI to redraw, which
 * swaps the text and the button. As a board mission, advance adds the entry to the intel manager
 * once the player fleet comes near an entity that offers it, and cleanup takes it out again.
 */
package com.fs.starfarer.campaign.comms.v2;

import com.fs.starfarer.BountyColors;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignMissionPlugin;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.intel.BaseIntelPlugin;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.LabelAPI;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.settings.StarfarerSettings;

import java.awt.Color;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//One intel class for several kinds of test entries, each kind selected by a ContractType
//Posted on the mission board, an entry is a mission that the player hears of at its market
public class ContractIntel extends BaseIntelPlugin implements IntelInfoPlugin, CampaignMissionPlugin {

	/**
	 * Each constant picks one branch in configure, createIntelInfo, getIntelTags and getSortTier.
	 * A new constant needs a case in each of those switches, because createIntelInfo and
	 * getIntelTags have no default and would add nothing for it.
	 */
	public enum ContractType {
		STORY_KANTA,  PERSON_BOUNTY, SYSTEM_BOUNTY, LOG_ENTRY, SECTOR_DECAY, ANALYZE_MISSON
	}

	/**
	 * Set once by configure and never changed afterwards; every switch in the class reads it.
	 */
	private ContractType type;
	
	private String icon;
	/**
	 * Holds only TRUE or null, because setImportant turns FALSE into null; isImportant reads null
	 * as not important.
	 */
	private Boolean important;
	/**
	 * Starts TRUE. setNew(false) and reportPlayerClickedOn store null rather than FALSE, and isNew
	 * reads null as not new.
	 */
	private Boolean newFlag = true;
	/**
	 * Stays null for SECTOR_DECAY, the one type that configure gives no faction; the SECTOR_DECAY
	 * branches below never read it.
	 */
	private FactionAPI faction;
	/**
	 * Primary entity of a randomly drawn market, or null for SECTOR_DECAY; getMapLocation returns
	 * it as is.
	 */
	private SectorEntityToken mapLocation = null;
	private Long playerVisibleTimestamp;	// timestamp of when it was made visible to the player
	/**
	 * Only buttonPressConfirmed changes it. The ANALYZE_MISSON list text and both descriptions
	 * read it to choose between showing Accept and Abandon.
	 */
	boolean accepted = false;
	
	/**
	 * Draws one of four types at random. STORY_KANTA and SECTOR_DECAY are never drawn here and can
	 * only be made through the other constructor.
	 */
	public ContractIntel(){
		//randomly pick a type for test
		WeightedRandomPicker<ContractType> test = new WeightedRandomPicker<ContractType>();
		test.add(ContractType.PERSON_BOUNTY);
		test.add(ContractType.SYSTEM_BOUNTY);
		test.add(ContractType.LOG_ENTRY);
		test.add(ContractType.ANALYZE_MISSON);
		type = test.pick();
		configure(type);
	}
	
	/**
	 * configure assigns the field itself, so no assignment is needed here.
	 */
	public ContractIntel(ContractType type){
		configure(type);
	}
	
	/**
	 * Draws the market anchor before the type switch, so every type makes one pick, and then
	 * clears it for SECTOR_DECAY. Only PERSON_BOUNTY, SYSTEM_BOUNTY and ANALYZE_MISSON draw from
	 * the faction id picker; STORY_KANTA and LOG_ENTRY use a fixed faction, and SECTOR_DECAY gets
	 * none.
	 */
	private void configure(ContractType type){
		this.type = type;
		WeightedRandomPicker<String> test = new WeightedRandomPicker<String>();
		test.add("luddic_church");
		test.add("hegemony");
		test.add("tritachyon");
		test.add("persean");
		test.add("independent");
		test.add("sindrian_diktat");
		
		//pick a random market for the map icon to attach to	
		WeightedRandomPicker<SectorEntityToken> entities = new WeightedRandomPicker<SectorEntityToken>();
		List<MarketAPI> markets = Global.getSector().getEconomy().getMarketsCopy();
		for (MarketAPI market : markets) {
			// Each market in the economy adds its primary entity as a candidate anchor.
			entities.add(market.getPrimaryEntity());
		}
		mapLocation = entities.pick();
		
		//sector decay is not attached to a location on the map
		if(type == ContractType.SECTOR_DECAY){
			mapLocation = null;
		}
		
		switch(type){
		case STORY_KANTA:
			icon = "graphics/portraits/characters/kanta.png";
			faction = Global.getSector().getFaction("pirates");
			break;
		case PERSON_BOUNTY:
			icon = "graphics/portraits/portrait_pirate03.png";
			faction = Global.getSector().getFaction(test.pick());
			break;
		case SYSTEM_BOUNTY:
			icon = "graphics/icons/markets/bounty.png";
			faction = Global.getSector().getFaction(test.pick());
			break;
		case LOG_ENTRY:
			// Icons are either a fixed sprite path or a name looked up in settings by category and
			// key.
			icon = StarfarerSettings.getSpriteName("intel_categories", "fleet_log");
			faction = Global.getSector().getFaction("derelict");
			break;
		case SECTOR_DECAY:
			icon = StarfarerSettings.getSpriteName("intel_categories", "important");
			break;
		case ANALYZE_MISSON:
			icon = StarfarerSettings.getSpriteName("campaignMissions", "analyze_entity");
			faction = Global.getSector().getFaction(test.pick());
			break;
		}
	}

	/**
	 * Writes the list row: a title line, followed by gray detail lines whose %s values are drawn
	 * in the highlight colour h.
	 */
	public void createIntelInfo(TooltipMakerAPI info, ListInfoMode mode) {
		//settup some highlight colors to keep things consistant
		float opad = 3f;
		float pad = 10f;
		Color h = Misc.getHighlightColor();
		Color g = Misc.getGrayColor();
		Color bad = Misc.getNegativeHighlightColor();
		Color player = Global.getSector().getPlayerFaction().getBaseUIColor();
		Color bounty = BountyColors.NO_FACTION;
		if (faction != null){
			bounty = faction.getBaseUIColor();
		}

		switch(type){
			case PERSON_BOUNTY:
			{
				info.addPara("Personal Bounty - Lara Ingvald", player, 0f);
				// The line is built from the faction name with its article. highlightLast then
				// colours the plain display name inside it in the faction's UI colour, so only the
				// name stands out and the article stays gray.
				LabelAPI para = info.addPara("    - Offered by " + faction.getDisplayNameWithArticle(), g, opad);
				para.setHighlightColor(faction.getBaseUIColor());
				para.highlightLast(faction.getDisplayName());
				// Each %s is filled in order from the trailing values, here the reward and then
				// the days. Those values show in h while the rest of the line stays gray. A pad of
				// 0 keeps the line tight under the one above.
				info.addPara("    - %s reward, %s days remaining", 0f, g, h, "140,000¢", "63");
				break;
			}
			case SYSTEM_BOUNTY:
			{
				info.addPara("System Bounty - Corvus", player, 0f);
				LabelAPI para = info.addPara("    - Offered by " + faction.getDisplayNameWithArticle(), g, opad);
				para.setHighlightColor(faction.getBaseUIColor());
				para.highlightLast(faction.getDisplayName());
				info.addPara("    - %s base reward per frigate", 0f, g, h, "1,647¢");
				info.addPara("    - %s days remaining", 0f, g, h, "45");
				break;
			}
			case LOG_ENTRY:
			{
				//first info line is the contract name
				info.addPara("Derelict Survey Ship Discovered", player, 0f);
				info.addPara("    - %s days ago", opad, g, h, "32");
				break;
			}
			case SECTOR_DECAY:
			{
				// Switches to the large insignia font for the title only, then back to default
				// before the detail lines.
				info.setParaInsigniaLarge();
				info.addPara("Sector Decay - Minimal", new Color(155,155,155,255), 0f);
				info.setParaFontDefault();
				info.addPara("    - No effect on stability", g, opad);
				info.addPara("    - No effect on ship quality", g, 0f);
				info.addPara("    - No effect on pirate activity", g, 0f);
				info.setParaFontDefault();
				break;
			}
			case ANALYZE_MISSON:
			{
				info.addPara("Analyze Derelict - Archibald's Star", player, 0f);
				LabelAPI para = info.addPara("    - Offered by " + faction.getDisplayNameWithArticle(), g, opad);
				para.setHighlightColor(faction.getBaseUIColor());
				para.highlightLast(faction.getDisplayName());
				info.addPara("    - %s reward", 0f, g, h, "120,000¢");
				// Before acceptance only the duration is shown; after it, the countdown and the
				// completion step appear. The row changes when buttonPressConfirmed flips accepted
				// and calls updateUIForItem.
				if(accepted){
					info.addPara("    - %s days remaining", 0f, g, h, "45");
					info.addPara("    - Scan derelict to complete mission", 0f, g, h, "45");
				}
				else{
					info.addPara("    - %s days once accepted", 0f, g, h, "45");
				}
				break;
			}	
			case STORY_KANTA:
			{
				info.setParaSmallInsignia();
				info.addPara("Something is Rotten in the Den", faction.getBaseUIColor(), 0f);
				info.setParaFontDefault();
				// setBulletedListMode puts its prefix before each following paragraph. The
				// indent-only prefix sets "OR" under the bullets without a dash of its own, and
				// null ends bulleting before the font is reset.
				info.setBulletedListMode("    - ");
				info.addPara("Speak with Kanta", g, opad);
				info.setBulletedListMode("      ");
				info.addPara("OR", g, 0f);
				info.setBulletedListMode("    - ");
				info.addPara("Report your findings to a Hegemony officer", g, 0f);
				info.setBulletedListMode(null);
				info.setParaFontDefault();
				break;
			}	
		}
	}

	@Override
	public boolean hasLargeDescription() {
		// Only SECTOR_DECAY reports a large description.
		if(type == ContractType.SECTOR_DECAY){
			return true;
		}	
		return false;
	}

	/**
	 * Builds a scrolling element the size of the panel and adds it at the top left; the element
	 * has to be added to the panel, or nothing shows.
	 */
	public void createLargeDescription(CustomPanelAPI panel, float width, float height) {
		TooltipMakerAPI info = panel.createUIElement(width, height, true);
		
		//settup some highlight colors to keep things consistant
		float opad = 3f;
		float pad = 10f;
		Color h = Misc.getHighlightColor();
		Color g = Misc.getGrayColor();
		Color bad = Misc.getNegativeHighlightColor();
		
		//placeholder text, left out for the analyze mission
		for (int i = 0; i < 20 && type != ContractType.ANALYZE_MISSON; i++) {
			info.addPara("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.",
    			   0f);
		}
		
		if(type == ContractType.ANALYZE_MISSON){
			if(accepted){
		    	// The button ids must match the strings that createConfirmationPrompt and
		    	// buttonPressConfirmed compare against; if they differ, the prompt is empty and
		    	// the press changes nothing.
		    	info.addButton("Abandon", "Abandon", faction.getBaseUIColor(), faction.getDarkUIColor(), 120f, 20f, pad);
	    	}
			else{
				// setShortcut binds a key code to Accept only; Abandon has no shortcut.
				info.addButton("Accept", "Accept", faction.getBaseUIColor(), faction.getDarkUIColor(), 120f, 20f, pad).setShortcut(20, true);
			}
		}
		panel.addUIElement(info).inTL(0,0);
	}
	
	public boolean hasSmallDescription() {
		return true;
	}

	public String getSmallDescriptionTitle() {
		return null;
	}
	
	/**
	 * Follows the same rule as the large description, with one text paragraph instead of twenty.
	 * It writes into the tooltip it is given rather than building its own element.
	 */
	public void createSmallDescription(TooltipMakerAPI info, float width, float height) {
		//settup some highlight colors to keep things consistant
		float opad = 3f;
		float pad = 10f;
		Color h = Misc.getHighlightColor();
		Color g = Misc.getGrayColor();
		Color bad = Misc.getNegativeHighlightColor();
		
		//placeholder text, left out for the analyze mission
		if(type != ContractType.ANALYZE_MISSON){
			info.addPara("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.",
   		   0f);
		}
		
		if(type == ContractType.ANALYZE_MISSON){
			if(accepted){
		    	info.addButton("Abandon", "Abandon", faction.getBaseUIColor(), faction.getDarkUIColor(), 120f, 20f, pad);
	    	}
			else{
				info.addButton("Accept", "Accept", faction.getBaseUIColor(), faction.getDarkUIColor(), 120f, 20f, pad).setShortcut(20, true);
			}
		}
	}
    
	public SectorEntityToken getMapLocation(SectorMapAPI map) {
		return mapLocation;
	}

	public String getIcon() {
		return icon;
	}
  
	public Color getBackgroundGlowColor() {
		return null;
	}
	 
	public boolean shouldRemoveIntel() {
		return false;
	}
	  
	/**
	 * Builds a new set on each call. Important and New come from the state flags, then category
	 * tags are added per type. The faction id is added only for the bounty types, ANALYZE_MISSON
	 * and STORY_KANTA, so SECTOR_DECAY's null faction is never read here.
	 */
	public Set<String> getIntelTags(SectorMapAPI map) {
		Set<String> tags = new HashSet<String>();
		
		if (isImportant()) {
			tags.add("Important");
		}
		
		if (isNew()) {
			tags.add("New");
		}
		
		switch(type){
			case PERSON_BOUNTY:
			{
				tags.add("Bounties");
				tags.add(faction.getId());
				break;
			}
			case SYSTEM_BOUNTY:
			{
				tags.add("Bounties");
				tags.add(faction.getId());
				break;
			}
			case LOG_ENTRY:
			{
				tags.add("Fleet log");
				tags.add("Exploration");
				break;
			}
			case SECTOR_DECAY:
			{
				tags.add("Major events");
				break;
			}
			case ANALYZE_MISSON:
			{
				tags.add("Missions");
				tags.add("Exploration");
				tags.add(faction.getId());
				break;
			}
			case STORY_KANTA:
			{
				tags.add("Missions");
				tags.add("Story");
				tags.add(faction.getId());
				break;
			}
		}

		return tags;
	}
	  
	public boolean isImportant() {
		if (important != null && important) return true;
		return false;
	}
	  
	/**
	 * Turns FALSE into null, so the field only ever holds TRUE or null; passing null leaves it
	 * null.
	 */
	public void setImportant(Boolean important) {
		this.important = important;
	    	
		if (this.important != null && !this.important) {
	    	this.important = null;
		}
	}

	public FactionAPI getFactionForUIColors() {
		return faction;
	}
	
	@Override
	public List<ArrowData> getArrowData() {
		return null;
	}

	@Override
	public String getSortString() {
		return null;
	}
	
	@Override
	public IntelSortTier getSortTier() {
		// SECTOR_DECAY sorts into TIER_0, STORY_KANTA into TIER_1 and every listed type into
		// TIER_2; the default gives TIER_2 to any constant not listed.
		switch(type){
			case STORY_KANTA:
				return IntelSortTier.TIER_1;
			case PERSON_BOUNTY:
			case SYSTEM_BOUNTY:
			case LOG_ENTRY:
			case ANALYZE_MISSON:
				return IntelSortTier.TIER_2;
			case SECTOR_DECAY:
				return IntelSortTier.TIER_0;
			default:
				return IntelSortTier.TIER_2;
		}
	}

	@Override
	public Long getPlayerVisibleTimestamp() {
		return playerVisibleTimestamp;
	}

	@Override
	public void setPlayerVisibleTimestamp(Long t) {
		this.playerVisibleTimestamp = t;
	}

	@Override
	public boolean hasImportantButton() {
		return true;
	}

	@Override
	public void setNew(boolean value) {
		if (value) newFlag = true;
		else {
			newFlag = null;
		}
	}
	  
	
	/**
	 * True only while newFlag is TRUE and fewer than 5 days have passed since the visible
	 * timestamp. A null timestamp is replaced by 0 before the elapsed days are measured. Example:
	 * made visible 3 days ago gives 3 < 5, so the entry is new; at 5 days it no longer is.
	 */
	public boolean isNew() {
		  Long accessed = getPlayerVisibleTimestamp();
		  if (accessed == null) accessed = 0L;
	    	  
		  float daysSinceAccess = Global.getSector().getClock().getElapsedDaysSince(accessed);
		  if (newFlag != null && newFlag && daysSinceAccess < 5f) return true;
		  return false;
	}
	  
	@Override
	public void reportPlayerClickedOn() {
		// Clicking the entry clears the new state at once, without waiting for the 5-day window to
		// run out.
		newFlag = null;
	}

	public void setImportantIcon(String customIcon) {
	}

	@Override
	public boolean canMakeVisibleToPlayer(boolean playerInitiatedAction) {
		return true;
	}

	@Override
	public void reportMadeVisibleToPlayer() {
	}

	@Override
	public void reportRemovedIntel() {
	}

	@Override
	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public boolean autoAddCampaignMessage() {
		return true;
	}

	@Override
	public String getCommMessageSound() {
		return null;
	}

	/**
	 * Each button goes through a confirmation dialog, so buttonPressConfirmed runs only after the
	 * player confirms.
	 */
	@Override
	public boolean doesButtonHaveConfirmDialog(Object buttonId) {
		return true;
	}

	@Override
	public float getConfirmationPromptWidth(Object buttonId) {
		return 550;
	}

	@Override
	public void createConfirmationPrompt(Object buttonId, TooltipMakerAPI prompt) {
        // Accept warns of the reputation penalty before asking. An id other than Accept or Abandon
        // leaves the prompt empty.
        if (buttonId.equals("Accept")) {
        	prompt.setParaInsigniaLarge();
        	prompt.addPara("Abandoning or not completing the mission after accepting it will result in a reputation penalty.", 0f);

        	prompt.addPara("Are you sure?", 10f);
        } else if (buttonId.equals("Abandon")) {	
        	prompt.setParaInsigniaLarge();
        	prompt.addPara("Are you sure you want to abandon this mission?", 0f);
        }
	} 

	@Override
	public String getConfirmText(Object buttonId) {
		return "Confirm";
	}

	@Override
	public String getCancelText(Object buttonId) {
		return "Cancel";
	}
	  
	//called after the confirm prompt is accepted
	@Override
	public void buttonPressConfirmed(Object buttonId, IntelUIAPI ui) {
		System.out.println("CONFIRM " + buttonId);
		if (buttonId.equals("Accept")) {
			accepted = true;
			ui.updateUIForItem(this);
		}
		else if (buttonId.equals("Abandon")) {	
			accepted = false;
			ui.updateUIForItem(this);
		}
	}

	@Override
	public void buttonPressCancelled(Object buttonId, IntelUIAPI ui) {
		System.out.println("CANCEL " + buttonId);
	}

	public String getId() {
		// The id is the type's enum name, for example ANALYZE_MISSON.
		return type.name();
	}

	/**
	 * As a mission on the board: the player hears of it once the fleet reaches an entity where it
	 * is available, as near as the campaign's reach rule (the fleet's selection size and the
	 * entity's radius) brings it.
	 */
	public void advance(float amount) {
		// Returns early when there is no player fleet or the entry is already in the intel
		// manager, so the entry is added only once.
		CampaignEngine engine = CampaignEngine.getInstance();
		CampaignFleet player = engine.getPlayerFleet();
		if (player == null || engine.getIntelManager().hasIntel(this)) return;
		for (SectorEntityToken entity : engine.getMissionBoard().getDataForMission(this).getAvailableAt()) {
			// An entity counts as reached when it is in the fleet's location and the distance is
			// under the fleet's selection size plus the entity's radius. For example, a selection
			// size of 30 and a radius of 100 accept any distance under 130.
			if (entity.getContainingLocation() == player.getContainingLocation() &&
					Utils.getDistance(player.getLocation(), entity.getLocation()) < player.getSelectionSize() + entity.getRadius()) {
				// Returns after the first match, so addIntel is not called again for a second
				// nearby entity.
				engine.getIntelManager().addIntel(this);
				return;
			}
		}
	}

	public void cleanup() {
		// Takes the entry out of the intel manager; after that, advance's hasIntel check no longer
		// stops it.
		CampaignEngine.getInstance().getIntelManager().removeIntel(this);
	}

	@Override
	public boolean canTurnImportantOff() {
		return true;
	}

	@Override
	public String getImportantIcon() {
		return null;
	}

}
