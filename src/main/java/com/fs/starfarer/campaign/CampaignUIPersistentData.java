/*
 * Holds the campaign UI state that is kept across saves: zoom levels and positions for the system
 * and hyperspace maps, refit and market tab choices, control groups, ability bars, intel and
 * command tab data, map filters and saved hints. Most members are plain getters and setters that
 * the UI reads and writes. advance runs the music suppressor every frame and, while the game is
 * unpaused, triggers an intel cleanup on a game-day interval. writeReplace snapshots the hint
 * panel into savedHints before saving, and readResolve replaces any listed null field with its
 * default after loading.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.PersistentUIDataAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.command.CommandTabData;
import com.fs.starfarer.campaign.comms.IntelTabData;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.coreui.map.MapFilter;
import com.fs.starfarer.ui.newui.HintPanel;
import com.fs.starfarer.util.IntervalTracker;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class CampaignUIPersistentData implements DoNotObfuscate, PersistentUIDataAPI {
	private float campaignZoom = 1f;
	private float campaignMapZoom = 2f;
	private float hyperMapZoom = 3f;
	/**
	 * Both map coordinate vectors start at (0,0) and their paired valid flags start false; there
	 * are no setters for the vectors, so callers change them through the returned live Vector2f.
	 */
	private Vector2f campaignMapCoordinates = new Vector2f();
	private boolean campaignMapCoordinatesValid = false;
	private Vector2f hyperMapCoordinates = new Vector2f();
	private boolean hyperMapCoordinatesValid = false;
	
	private LocationAPI campaignMapLocation = null;
	
	/**
	 * Kept as a FleetMember reference rather than an id.
	 */
	private FleetMember lastSelectedForRefit = null;
	private ControlGroups controlGroups = new ControlGroups();

	private boolean showOnlyInstallableHullmods = false;
	private boolean hideInstalledHullmods = false;
	/**
	 * -1 is the starting value, before any tab index is stored.
	 */
	private int refitAddModTabIndex = -1;
	/**
	 * Insertion-ordered and free of duplicates; getCheckedRefitTags hands out this live set, so
	 * callers edit it in place.
	 */
	private LinkedHashSet<java.lang.String> checkedRefitTags = new LinkedHashSet<java.lang.String>();
	
	private boolean openedCharacterTabSinceLevelUp = false;
	
	private IntelTabData intelData = new IntelTabData();
	private CommandTabData commandData = new CommandTabData();
	/**
	 * Fed game days by advance; each elapsed interval runs an intel cleanup.
	 */
	private IntervalTracker cleanupTracker = new IntervalTracker(0.5f, 1.5f);
	
	private AbilitySlots abilitySlots = new AbilitySlots();
	private MusicSuppressor musicSuppressor = new MusicSuppressor();
	
	private int commodityGraphMode = 0;
	
	private MapFilter.MapFilterData mapFilterData = new MapFilter.MapFilterData(true);
	
	private SectorEntityToken courseTarget = null;
	
	private List<HintPanel.SavedHintData> savedHints = new ArrayList<HintPanel.SavedHintData>();
	

	
	/**
	 * savedHints is rebuilt on every save, so without a hint panel an empty list is saved. Each
	 * hint's save() runs before its savedData is collected.
	 */
	java.lang.Object writeReplace() {
		HintPanel panel = (HintPanel) CampaignEngine.getInstance().getCampaignUI().getHintPanel();
		savedHints = new ArrayList<HintPanel.SavedHintData>();
		if (panel != null) {
			for (HintPanel.Hint hint : panel.getHints()) {
				hint.save();
				savedHints.add(hint.savedData);
			}
			return this;
		}
		return this;
	}
	/**
	 * Each field tested here gets the same default its initializer gives, so a deserialized object
	 * with one of these fields null behaves like a freshly built one. Fields not listed, such as
	 * the zoom values and tab indices, keep whatever was read.
	 */
	java.lang.Object readResolve() {
		if (savedHints == null) {
			savedHints = new ArrayList<HintPanel.SavedHintData>();
		}
		if (mapFilterData == null) {
			mapFilterData = new MapFilter.MapFilterData(true);
		}
		if (controlGroups == null) {
			controlGroups = new ControlGroups();
		}
		if (intelData == null) {
			intelData = new IntelTabData();
		}
		if (commandData == null) {
			commandData = new CommandTabData();
		}
		if (cleanupTracker == null) {
			cleanupTracker = new IntervalTracker(0.5f, 1.5f);
		}
		if (abilitySlots == null) {
			abilitySlots = new AbilitySlots();
		}
		if (musicSuppressor == null) {
			musicSuppressor = new MusicSuppressor();
		}
		if (hyperMapCoordinates == null) {
			hyperMapCoordinates = new Vector2f();
		}
		if (checkedRefitTags == null) {
			checkedRefitTags = new LinkedHashSet<java.lang.String>();
		}
		return this;
	}


	
	public LinkedHashSet<java.lang.String> getCheckedRefitTags() {
		return checkedRefitTags;
	}
	public List<HintPanel.SavedHintData> getSavedHints() {
		return savedHints;
	}
	public SectorEntityToken getCourseTarget() {
		return courseTarget;
	}
	public void setCourseTarget(SectorEntityToken courseTarget) {
		this.courseTarget = courseTarget;
	}
	public MapFilter.MapFilterData getMapFilterData() {
		return mapFilterData;
	}
	public AbilitySlots getAbilitySlots() {
		return abilitySlots;
	}
	/**
	 * Returns the same object as getAbilitySlots, typed as the API interface.
	 */
	public AbilitySlotsAPI getAbilitySlotsAPI() {
		return abilitySlots;
	}
	public void setAbilitySlots(AbilitySlots abilitySlots) {
		this.abilitySlots = abilitySlots;
	}
	public IntelTabData getIntelData() {
		return intelData;
	}
	public CommandTabData getCommandData() {
		return commandData;
	}
	
	public void advance(float amount) {
		CampaignEngine engine = CampaignEngine.getInstance();
		musicSuppressor.advance(amount);
		
		// The music suppressor above advances even while paused; everything below runs only when
		// the engine is not paused.
		if (engine.isPaused()) return;
		
		// The cleanup interval is measured in campaign days, so amount is converted through the
		// clock first.
		float days = engine.getClock().convertToDays(amount);
		cleanupTracker.advance(days);
		if (cleanupTracker.intervalElapsed()) {
			intelData.performCleanup();
		}
	}

	public MusicSuppressor getMusicSuppressor() {
		return musicSuppressor;
	}
	public boolean isOpenedCharacterTabSinceLevelUp() {
		return openedCharacterTabSinceLevelUp;
	}
	public void setOpenedCharacterTabSinceLevelUp(
			boolean openedCharacterTabSinceLevelUp) {
		this.openedCharacterTabSinceLevelUp = openedCharacterTabSinceLevelUp;
	}
	public float getCampaignZoom() {
		return campaignZoom;
	}
	public void setCampaignZoom(float campaignZoom) {
		this.campaignZoom = campaignZoom;
	}
	public float getCampaignMapZoom() {
		return campaignMapZoom;
	}
	public void setCampaignMapZoom(float campaignMapZoom) {
		this.campaignMapZoom = campaignMapZoom;
	}
	
	public Vector2f getCampaignMapCoordinates() {
		return campaignMapCoordinates;
	}
	public Vector2f getHyperMapCoordinates() {
		return hyperMapCoordinates;
	}
	public boolean isCampaignMapCoordinatesValid() {
		return campaignMapCoordinatesValid;
	}
	public void setCampaignMapCoordinatesValid(boolean campaignMapCoordinatesValid) {
		this.campaignMapCoordinatesValid = campaignMapCoordinatesValid;
	}
	
	public boolean isHyperMapCoordinatesValid() {
		return hyperMapCoordinatesValid;
	}
	public void setHyperMapCoordinatesValid(boolean val) {
		this.hyperMapCoordinatesValid = val;
	}
	public LocationAPI getCampaignMapLocation() {
		return campaignMapLocation;
	}
	public void setCampaignMapLocation(LocationAPI campaignMapLocation) {
		this.campaignMapLocation = campaignMapLocation;
	}
	public float getHyperMapZoom() {
		return hyperMapZoom;
	}
	public void setHyperMapZoom(float hyperMapZoom) {
		this.hyperMapZoom = hyperMapZoom;
	}
	public FleetMember getLastSelectedForRefit() {
		return lastSelectedForRefit;
	}
	public void setLastSelectedForRefit(FleetMember lastSelectedForRefit) {
		this.lastSelectedForRefit = lastSelectedForRefit;
	}
	
	public ControlGroups getControlGroups() {
		return controlGroups;
	}
	public boolean isShowOnlyInstallableHullmods() {
		return showOnlyInstallableHullmods;
	}
	public void setShowOnlyInstallableHullmods(boolean showOnlyInstallableHullmods) {
		this.showOnlyInstallableHullmods = showOnlyInstallableHullmods;
	}
	public boolean isHideInstalledHullmods() {
		return hideInstalledHullmods;
	}
	public void setHideInstalledHullmods(boolean hideInstalledHullmods) {
		this.hideInstalledHullmods = hideInstalledHullmods;
	}
	public int getRefitAddModTabIndex() {
		return refitAddModTabIndex;
	}
	public void setRefitAddModTabIndex(int refitAddModTabIndex) {
		this.refitAddModTabIndex = refitAddModTabIndex;
	}

	public int getCommodityGraphMode() {
		return commodityGraphMode;
	}


	public void setCommodityGraphMode(int commodityGraphMode) {
		this.commodityGraphMode = commodityGraphMode;
	}

	private java.lang.String lastMarketId = null;
	public java.lang.String getLastMarketId() {
		return lastMarketId;
	}
	public void setLastMarketId(java.lang.String lastMarketId) {
		this.lastMarketId = lastMarketId;
	}


	private int cargoSubmarketIndex = 0;
	public int getCargoSubmarketIndex() {
		return cargoSubmarketIndex;
	}
	public void setCargoSubmarketIndex(int cargoSubmarketIndex) {
		this.cargoSubmarketIndex = cargoSubmarketIndex;
	}


	private int fleetSubmarketIndex = 0;
	public int getFleetSubmarketIndex() {
		return fleetSubmarketIndex;
	}
	public void setFleetSubmarketIndex(int fleetSubmarketIndex) {
		this.fleetSubmarketIndex = fleetSubmarketIndex;
	}

	/**
	 * Ten control groups, indices 0 to 9, each a list of fleet member ids rather than the members
	 * themselves.
	 */
	public static class ControlGroups implements DoNotObfuscate {
		List<java.lang.String>[] groups = new ArrayList[10];
		public ControlGroups() {
			for (int i = 0; i < groups.length; i++) {
				groups[i] = new ArrayList<java.lang.String>();
			}
		}
		public List<java.lang.String> getGroup(int i) {
			return groups[i];
		}
		
		/**
		 * Strips the member's id from every group, the target included, before adding it. As a
		 * result a member sits in at most one group and never twice in the same one. A null member
		 * is ignored; group must be 0 to 9 or getGroup throws ArrayIndexOutOfBoundsException.
		 * Example: a member in group 2 added to group 5 ends up only in group 5.
		 */
		public void addToGroup(int group, FleetMember member) {
			if (member == null) return;
			for (int i = 0; i < groups.length; i++) {
				// An iterator is used so ids can be removed during the scan without a
				// ConcurrentModificationException.
				Iterator<java.lang.String> iter = groups[i].iterator();
				while (iter.hasNext()) {
					java.lang.String id = iter.next();
					if (id != null && id.equals(member.getId())) {
						iter.remove();
					}
				}
			}
			
			getGroup(group).add(member.getId());
		}
		
		/**
		 * Scans groups in index order and returns the first one holding the member's id, or -1 if
		 * none does.
		 */
		public int getGroupIndexForFleetMember(FleetMember member) {
			for (int i = 0; i < groups.length; i++) {
				for (java.lang.String id : groups[i]) {
					if (id != null && id.equals(member.getId())) {
						return i;
					}
				}
			}
			return -1;
		}
	}

	public static class AbilitySlot implements DoNotObfuscate, AbilitySlotAPI {
		private int slotId;
		private java.lang.String abilityId;
		
		public AbilitySlot(int slotId, java.lang.String abilityId) {
			this.slotId = slotId;
			this.abilityId = abilityId;
		}

		public int getSlotId() {
			return slotId;
		}

		public void setSlotId(int id) {
			this.slotId = id;
		}

		public java.lang.String getAbilityId() {
			return abilityId;
		}

		public void setAbilityId(java.lang.String abilityId) {
			this.abilityId = abilityId;
		}
		
	}
	/**
	 * Ability bars as a grid slots[bar][slot], with currBarIndex choosing the bar that is shown.
	 */
	public static class AbilitySlots implements DoNotObfuscate, AbilitySlotsAPI {
		private AbilitySlot[][] slots;
		private int currBarIndex = 0;
		private boolean locked = false;
		
		/**
		 * Builds the default grid through readResolve, so new and deserialized objects are set up
		 * by the same code.
		 */
		public AbilitySlots() {
			readResolve();
		}

		public AbilitySlot[] getCurrSlots() {
			return slots[currBarIndex];
		}

		public AbilitySlot[][] getSlots() {
			return slots;
		}

		public int getCurrBarIndex() {
			return currBarIndex;
		}

		/**
		 * There is no range check; the value must stay within 0 to 4, since getCurrSlots indexes
		 * slots with it.
		 */
		public void setCurrBarIndex(int currBarIndex) {
			this.currBarIndex = currBarIndex;
		}

		public boolean isLocked() {
			return locked;
		}

		public void setLocked(boolean locked) {
			this.locked = locked;
		}

		/**
		 * Creates 5 bars of 10 empty slots only when slots is null, so a loaded grid is kept. Each
		 * slot's id is its column index, so slot 3 on every bar has id 3 and no ability.
		 */
		java.lang.Object readResolve() {
			if (slots == null) {
				slots = new AbilitySlot[5][10];
				for (int i = 0; i < slots.length; i++) {
					for (int j = 0; j < slots[0].length; j++) {
						slots[i][j] = new AbilitySlot(j, null);
					}
				}
			}
			return this;
		}
		
		/**
		 * The list is new, but it holds the same slot objects, so setting an ability on an element
		 * changes the real slot.
		 */
		public List<AbilitySlotAPI> getCurrSlotsCopy() {
			List<AbilitySlotAPI> result = new ArrayList<AbilitySlotAPI>();
			for (AbilitySlot slot : getCurrSlots()) {
				result.add(slot);
			}
			return result;
		}
	}
}
