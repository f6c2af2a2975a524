/*
 * Acts as the single campaign-wide sector and object factory. It owns hyperspace, the star
 * systems, the economy, factions, the clock, player data, and the lists of per-frame scripts and
 * event listeners. setInstance publishes one engine through Global and discards the combat engine,
 * and getInstance creates an engine lazily. Each frame, advance() steps the managers, economy,
 * memories, factions and locations, then the engine scripts, while render() draws the current
 * location. The report methods fan events out to the merged listener lists, a change listener
 * keeps an id-to-entity map current, and doHyperspaceTransition queues a state-machine script that
 * moves a fleet between locations.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.anim.AnimationManager;
import com.fs.graphics.util.Fader;
import com.fs.profiler.Profiler;
import com.fs.starfarer.audio.EffectSpawner;
import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.FactoryAPI;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.Script;
import com.fs.starfarer.api.campaign.AutofitVariantsAPI;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.campaign.CampaignProgressIndicatorAPI;
import com.fs.starfarer.api.campaign.CampaignUIAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CargoStackAPI;
import com.fs.starfarer.api.campaign.CoreUITabId;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.api.campaign.FleetStubAPI;
import com.fs.starfarer.api.campaign.GenericPluginManagerAPI;
import com.fs.starfarer.api.campaign.IntelDataAPI;
import com.fs.starfarer.api.campaign.InteractionDialogAPI;
import com.fs.starfarer.api.campaign.InteractionDialogPlugin;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.OnMessageDeliveryScript;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.PlayerMarketTransaction;
import com.fs.starfarer.api.campaign.PluginPickerAPI;
import com.fs.starfarer.api.campaign.ReputationActionResponsePlugin;
import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI;
import com.fs.starfarer.api.campaign.comm.CommMessageAPI;
import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;
import com.fs.starfarer.api.campaign.comm.MessagePriority;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.events.CampaignEventPlugin;
import com.fs.starfarer.api.campaign.events.CampaignEventTarget;
import com.fs.starfarer.api.campaign.listeners.FleetEventListener;
import com.fs.starfarer.api.campaign.listeners.ListenerManagerAPI;
import com.fs.starfarer.api.campaign.listeners.ListenerUtil;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.campaign.rules.RuleAPI;
import com.fs.starfarer.api.campaign.rules.RuleTokenReplacementGeneratorPlugin;
import com.fs.starfarer.api.campaign.rules.RulesAPI;
import com.fs.starfarer.api.impl.campaign.DiscoverEntityPluginImpl;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.characters.OfficerDataAPI;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.BattleCreationContext;
import com.fs.starfarer.api.combat.EngagementResultAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.fleet.CrewCompositionAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.loading.CampaignPingSpec;
import com.fs.starfarer.api.loading.HullModSpecAPI;
import com.fs.starfarer.api.ui.HintPanelAPI;
import com.fs.starfarer.api.util.FaderUtil;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.TimeoutTracker;
import com.fs.starfarer.campaign.accidents.AccidentOutcome;
import com.fs.starfarer.campaign.ai.ModularFleetAI;
import com.fs.starfarer.campaign.comms.CommMessage;
import com.fs.starfarer.campaign.comms.CommMessageList;
import com.fs.starfarer.campaign.comms.v2.IntelManager;
import com.fs.starfarer.campaign.econ.Economy;
import com.fs.starfarer.campaign.econ.Market;
import com.fs.starfarer.campaign.econ.PlanetConditionMarket;
import com.fs.starfarer.campaign.events.CampaignEventManager;
import com.fs.starfarer.campaign.fleet.Battle;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.CampaignFleetMemberView;
import com.fs.starfarer.campaign.fleet.CampaignFloatingText;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.CrewComposition;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.fleet.FleetStub;
import com.fs.starfarer.campaign.fleet.NoFuelDriftScript;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.starfarer.campaign.rules.Rules;
import com.fs.starfarer.campaign.ui.MessageDisplay;
import com.fs.starfarer.campaign.ui.trade.CargoItemStack;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.coreui.map.CourseWidget;
import com.fs.starfarer.coreui.refit.auto.SavedVariantData;
import com.fs.starfarer.loading.FighterWingSpecRegistry;
import com.fs.starfarer.loading.HullVariantIndex;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.WeaponSpecRegistry;
import com.fs.starfarer.loading.specs.BaseWeaponSpec;
import com.fs.starfarer.loading.specs.FighterWingSpec;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.rpg.ImportantPeople;
import com.fs.starfarer.rpg.OfficerData;
import com.fs.starfarer.rpg.Person;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.ui.ChildContainerPanel;
import com.fs.starfarer.ui.DialogDismissListener;
import com.fs.starfarer.ui.newui.CoreUIPanel;
import com.fs.starfarer.util.IntervalTracker;
import com.fs.starfarer.util.input.EventList;
import com.fs.util.DoNotObfuscate;
import com.fs.util.container.repo.ObjectRepository;

import java.awt.Color;
// shadows any same-package type named String
import java.lang.String;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.lwjgl.util.vector.Vector2f;

/**
 * Registered as the change listener of every location's object list, so objectAdded and
 * objectRemoved see each add and remove and keep idToEntity in step with the locations.
 */
public class CampaignEngine implements DoNotObfuscate, SectorAPI, FactoryAPI, ObjectRepository.ChangeListener {
    private static Logger log = Logger.getLogger(CampaignEngine.class);
    /**
     * Held only in this static field; resetInstance clears it, and the next getInstance builds and
     * installs a fresh engine.
     */
    private static CampaignEngine instance;

    /**
     * Created in the constructor and advanced in every frame that moves locations: at full rate
     * when it is the current location, otherwise in its turn of the round-robin in advance().
     */
    private Hyperspace hyperspace;
    /**
     * Systems in creation order. advance() gives the i-th system (counting from 0) the frame slot
     * i + 1 after hyperspace's slot, so this order decides when each non-current system runs.
     */
    private List<StarSystem> starSystems = new ArrayList<StarSystem>();

    /**
     * Null until setRespawnLocation is called.
     */
    private LocationAPI respawnLocation = null;
    /**
     * getRespawnCoordinates returns this vector itself, so callers change the respawn point by
     * editing it in place.
     */
    private Vector2f respawnCoordinates = new Vector2f();

    /**
     * Advanced with the frame amount in unpaused frames; while paused, only its market conditions
     * advance.
     */
    private Economy economy = new Economy(false);

    /**
     * Advanced every frame, paused or not, with the raw frame amount; readResolve recreates it
     * when loaded data leaves it null.
     */
    private ImportantPeople importantPeople = new ImportantPeople();
    /**
     * Indicators drawn by render() after the current location. In unpaused, non-fast frames,
     * advance() steps each one and drops it once canCleanUp() is true.
     */
    private List<ActionIndicator> pings = new ArrayList<ActionIndicator>();
    /**
     * Restored to normal by readResolve when loaded data leaves it null.
     */
    private String difficulty = "normal";



    /**
     * Advanced every frame, paused or not; readResolve recreates it when loaded data leaves it
     * null.
     */
    private IntelManager intelManager = new IntelManager();

    /**
     * Null until setSeedString is called.
     */
    private String seedString = null;


	public IntelManager getIntelManager() {
		return intelManager;
	}

    /**
     * The missions posted at markets; advanced each frame.
     */
    private MissionBoard missionBoard = new MissionBoard();

    public MissionBoard getMissionBoard() {
        return missionBoard;
    }

	/**
	 * Both managers are recreated by readResolve when loaded data leaves them null; the
	 * constructor registers the core discovery plugin in genericPlugins.
	 */
	private GenericPluginManager genericPlugins = new GenericPluginManager();
    private ListenerManager listenerManager = new ListenerManager();

    /**
     * Counter behind genUID. It is not transient, so it is saved with the engine and ids keep
     * counting up after a load instead of restarting at 0.
     */
    private long nextId = 0;

    /**
     * Hands out the current counter as lowercase hex without padding, then increments it.
     * Successive calls give "0", "1", ..., "9", "a", ..., "ff", "100". Ids are unique only within
     * one engine's counter.
     */
    public String genUID() {
        String id = Long.toHexString(nextId);
        nextId++;
        return id;
    }

    /**
     * Drawn once from Misc.random when the engine is built; afterwards it changes only through
     * setPlayerBattleSeed.
     */
    private long playerBattleSeed = Misc.random.nextLong();
    @Override
    public long getPlayerBattleSeed() {
        return playerBattleSeed;
    }

    @Override
    public void setPlayerBattleSeed(long seed) {
        this.playerBattleSeed = seed;
    }

    /**
     * Only clears the static field. Global still refers to the old engine until setInstance runs,
     * for instance through the next getInstance.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Creates an engine on first use, which runs the constructor and then setInstance, so Global
     * is wired to the new engine as well.
     */
    public static CampaignEngine getInstance() {
        if (instance == null) {
            setInstance(new CampaignEngine());
        }
        return instance;
    }

    /**
     * Installs the engine as both the sector and the factory in Global, and destroys the combat
     * engine singleton so that no combat state carries over into the new campaign.
     */
    public static void setInstance(CampaignEngine engine) {
        instance = engine;
        Global.setSector(instance);
        Global.setFactory(instance);
        CombatEngine.destroyInstance();
    }

    public String getSeedString() {
        return seedString;
    }

    public void setSeedString(String seedString) {
        this.seedString = seedString;
    }

    public Economy getEconomy() {
        return economy;
    }

    /**
     * Checks for an engine without creating one, unlike getInstance.
     */
    public static boolean hasInstance() {
        if (instance != null) return true;
        return false;
    }

    /**
     * Directory name for saves; it stays "default" until setSaveDirName changes it.
     */
    private java.lang.String saveDirName = "default";

    /**
     * Shared by render() and the jump transition, which fades the view by setting its alpha
     * multiplier; setViewport updates this object in place.
     */
    private CombatViewport viewport = new CombatViewport(0, 0, 1000, 1000);

    private CampaignFleet playerFleet;
    /**
     * Replaced wholesale by setCharacterData. The player person, stats, memory and iron mode are
     * all read through it, so a replacement changes all of them at once.
     */
    private PlayerCharacterData characterData = new PlayerCharacterData();
    /**
     * Transient, like campaignUI below, so both are null after a load until set again;
     * getCampaignUI hides a null UI behind a do-nothing stub.
     */
    private transient EncounterListener listener;
    private transient CampaignUI campaignUI;
    /**
     * Moved on only in unpaused frames; advance() also uses it to turn frame seconds into days for
     * timed listeners.
     */
    private CampaignClock clock = new CampaignClock();
    /**
     * Built in the constructor rather than here; getFaction, getAllFactions and the per-frame
     * faction advance all go through it.
     */
    private FactionManager factionManager;
    private boolean paused = false;
    /**
     * Backs both getSavedVariantData and getAutofitVariants; readResolve recreates it when null.
     */
    private SavedVariantData savedVariantData = new SavedVariantData();
    /**
     * Advanced only in unpaused frames, through advanceAll.
     */
    private AnimationManager animationManager;
    /**
     * Location the player is in, shown and advanced every frame. render, the starfield and
     * background calls, and advance() use it without a null check, so setCurrentLocation must run
     * before any of them.
     */
    private BaseLocation currentLocation;
    private transient TooltipManager tooltipManager;

    /**
     * With no UI attached, it builds a new do-nothing stub on every call. Callers therefore never
     * get null, but anything set through the stub is thrown away.
     */
    public CampaignUI getCampaignUI() {
        if (campaignUI == null) {
            // Stub methods return false, null, empty lists or fresh objects, so callers behave as
            // if no dialog, menu or panel is open.
            return new CampaignUI() {
                @Override
                public void setEngine(CampaignEngine engine) {
                }

                @Override
                public void addMessage(String message) {
                }

                @Override
                public void addMessage(String message, Color highlight) {
                }

                public void addMessage(String text, Color color, String highlight, Color highlightColor) {
                }

                public void addMessage(String text, String highlight, Color highlightColor) {
                }

                @Override
                public void clearMessages() {
                }

                @Override
                public boolean isShowingDialog() {
                    return false;
                }

                @Override
                public boolean showInteractionDialog(InteractionDialogPlugin plugin, SectorEntityToken otherEntity) {
                    return false;
                }

                @Override
                public void showAccidentReport(AccidentOutcome outcome) {
                }


                @Override
                public void showNoise(float volume, float duration, float fadeout) {
                }

                @Override
                public void setMovementDestination(float x, float y) {
                }

                @Override
                public void startBattle(BattleCreationContext context) {
                }

                @Override
                public InteractionDialogAPI getCurrentInteractionDialog() {
                    return null;
                }

                @Override
                public boolean showInteractionDialog(SectorEntityToken otherEntity) {
                    return false;
                }

                public void setDialogType(CampaignState.CampaignDialogType type) {
                }

                public CampaignState.CampaignDialogType getDialogType() {
                    return null;
                }

                @Override
                public void dialogDismissed(DialogDismissListener dismissListener, int optionIndex) {
                }

                @Override
                public ChildContainerPanel getDialogParent() {
                    return null;
                }

                @Override
                public void showCoreUITab(CoreUITabId id) {
                }

                @Override
                public MessageDisplay getMessageDisplay() {
                    // Returns a new display on each call, so nothing added to it is kept.
                    return new MessageDisplay();
                }

                public CommMessageList getMessageList() {
                    return null;
                }

                public void addMessage(CommMessage message) {
                }

                @Override
                public void showCoreUITab(CoreUITabId id, Object param) {
                }

                @Override
                public void suppressMusic(float time) {
                }

                public void addMessage(String str, Color curr, String first, String end, Color firstColor, Color endColor) {
                }

                public void addMessage(String str, Color curr, String first, String second, String third,
                        Color firstColor, Color secondColor, Color thirdColor) {
                }

                public FaderUtil getSharedFader() {
                    // Returns a new fader on each call, so no fade state is shared between callers
                    // of the stub.
                    return new FaderUtil(0f, 0.5f, 0.5f, true, true);
                }

                public float getZoomFactor() {
                    // Reports no zoom, as a factor of 1.
                    return 1f;
                }

                public void setDisallowPlayerInteractionsForOneFrame() {
                }

                @Override
                public boolean isShowingMenu() {
                    return false;
                }

                @Override
                public void resetViewOffset() {

                }
				@Override
				public void addMessage(CommMessageAPI message) {
				}
                @Override
                public List<HullModSpecAPI> getAvailableHullModsCopy() {
                    // Returns a new empty list, so no hull mods count as available while no UI is
                    // attached.
                    return new ArrayList<HullModSpecAPI>();
                }
                @Override
                public CourseWidget getCourseWidget() {
                    return null;
                }
				@Override
				public CoreUIPanel getCore() {
					return null;
				}
				@Override
				public List<String> getAvailableHullModIds() {
					// Returns null rather than an empty list, unlike getAvailableHullModsCopy.
					return null;
				}
				@Override
				public boolean isHullModAvailable(String id) {
					return false;
				}
				@Override
				public void followEntity(SectorEntityToken entity, boolean instant) {
					
				}
				@Override
				public boolean isFollowingDirectCommand() {
					return false;
				}
				@Override
				public void setFollowingDirectCommand(boolean following) {
				}
				public HintPanelAPI getHintPanel() {
					return null;
				}
				
				public void quickLoad() {}
				
				public CoreUITabId getCurrentCoreTab() {
					return null;
				}
				
				public void cmdCodex() {
					
				}
				
				public void cmdExitWithoutSaving() {
					
				}
				
				public void cmdLoad() {
					
				}
				
				public void cmdSave() {
					
				}
				
				public void cmdSaveAndExit() {
					
				}
				
				public void cmdSaveCopy() {
					
				}
				
				public void cmdSettings() {
					
				}
				public boolean showConfirmDialog(String text, String okText, String cancelText,
						Script okOnDismissTo, Script cancelOnDismissTo) {
					return false;
				}
				public boolean showConfirmDialog(String text, String okText, String cancelText, float width, float height,
						Script okOnDismissTo, Script cancelOnDismissTo) {
					return false;
				}
				public void addMessage(IntelInfoPlugin intel) {}
				public void addMessage(IntelInfoPlugin intel, CommMessageAPI.MessageClickAction action) {
				}
				public void addMessage(IntelInfoPlugin intel, CommMessageAPI.MessageClickAction action, Object actionParam) {
				}
				public void clearLaidInCourse() {
				}
				public boolean showPlayerFactionConfigDialog() {
					return false;
				}
				public void showHelpPopupIfPossible(String id) {
				}
            };
        }
        return campaignUI;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * Advanced only in frames outside fast advance; readResolve recreates it when null.
     */
    private CampaignHelpManager campaignHelp = new CampaignHelpManager();

    public CampaignHelpManager getCampaignHelp() {
        return campaignHelp;
    }

    /**
     * Persistent data and plugin registration all delegate to modAndPluginData.
     */
    public Map<String, Object> getPersistentData() {
        return modAndPluginData.getPersistentData();
    }

    public void registerPlugin(CampaignPlugin plugin) {
        modAndPluginData.addPlugin(plugin);
    }

    public void unregisterPlugin(String pluginId) {
        modAndPluginData.removePlugin(pluginId);
    }

    public List<CampaignPlugin> getPlugins() {
        return modAndPluginData.getPlugins();
    }

    public ModAndPluginData getModAndPluginData() {
        return modAndPluginData;
    }

    /**
     * Returns modAndPluginData itself, seen through the picker interface.
     */
    public PluginPickerAPI getPluginPicker() {
        return modAndPluginData;
    }

    /**
     * Not created up front. getUIData builds it on the first call, and advance() calls getUIData
     * every frame.
     */
    private CampaignUIPersistentData uiData;

    public CampaignUIPersistentData getUIData() {
        if (uiData == null) {
            uiData = new CampaignUIPersistentData();
        }
        return uiData;
    }

    /**
     * Attaching a UI here ends the stub fallback in getCampaignUI.
     */
    public void setCampaignUI(CampaignUI campaignUI) {
        this.campaignUI = campaignUI;
    }

    /**
     * Field initializers run in declaration order before the constructor body, so this exists
     * before any method can use it, even though it is declared below them.
     */
    private ModAndPluginData modAndPluginData = new ModAndPluginData();

    /**
     * Runs when a saved engine is read back. Transient fields come back null, so the tooltip
     * manager, transient scripts and transient listeners are always rebuilt, and persistent fields
     * missing from the saved data get their defaults. campaignUI, listener and idToEntity stay
     * null; they are filled later by setters or on first use.
     */
    @SuppressWarnings("deprecation")
    Object readResolve() {
        if (genericPlugins == null) genericPlugins = new GenericPluginManager();
        if (listenerManager == null) listenerManager = new ListenerManager();
        if (intelManager == null) intelManager = new IntelManager();

        // Recreated unconditionally, since it is transient and has no saved state.
        tooltipManager = new TooltipManager();
        transientScripts = new ArrayList<EveryFrameScript>();
        if (listeners == null) listeners = new ArrayList<CampaignEventListener>();
        // Transient scripts and listeners are not saved, so a loaded game starts with empty lists
        // and their owners must add them again.
        transientListeners = new ArrayList<CampaignEventListener>();
        if (savedVariantData == null) {
            savedVariantData = new SavedVariantData();
        }
        if (importantPeople == null) {
            importantPeople = new ImportantPeople();
        }
        if (modAndPluginData == null) modAndPluginData = new ModAndPluginData();

        if (scripts == null) scripts = new ArrayList<EveryFrameScript>();
        if (campaignHelp == null) campaignHelp = new CampaignHelpManager();
        if (eventManager == null) eventManager = new CampaignEventManager();
        if (pings == null) pings = new ArrayList<ActionIndicator>();
        if (difficulty == null) difficulty = "normal";
        return this;
    }

    /**
     * Returns the engine itself, so serialization writes this object unchanged; readResolve
     * finishes it when it is read back.
     */
    Object writeReplace() {
        return this;
    }

    /**
     * Holds Long.MIN_VALUE until a timestamp is set, meaning no player battle has been recorded.
     */
    private long lastPlayerBattleTimestamp = Long.MIN_VALUE;
    private boolean lastPlayerBattleWon = false;
    /**
     * Persistent listeners; addListener keeps the entries unique using equals.
     */
    private List<CampaignEventListener> listeners = new ArrayList<CampaignEventListener>();
    /**
     * Transient listeners; they are not saved, and readResolve rebuilds the list empty.
     */
    private transient List<CampaignEventListener> transientListeners = new ArrayList<CampaignEventListener>();
    /**
     * Listeners with a timeout, advanced by the frame's elapsed days only in unpaused frames.
     */
    private TimeoutTracker<CampaignEventListener> listenersWithTimeout = new TimeoutTracker<CampaignEventListener>();
    /**
     * Transient, so a loaded engine never skips its first render.
     */
    private transient boolean skipNextRender = false;


    /**
     * Only hyperspace is registered here; star systems register when created. NoFuelDriftScript is
     * a persistent script from the start, ArrivalListener a persistent listener, and the core's
     * DiscoverEntityPlugin a generic plugin.
     */
    public CampaignEngine() {
        // Hyperspace's object list reports to the engine from the start, so its entities reach
        // idToEntity through objectAdded.
        hyperspace = new Hyperspace();
        hyperspace.getObjects().setListener(this);
        hyperspace.setName("Hyperspace");

        factionManager = new FactionManager();

        animationManager = new AnimationManager();
        tooltipManager = new TooltipManager();
        // scripts and listeners are declared further down, but their initializers have already
        // run, so these adds land in empty lists.
        addScript(new NoFuelDriftScript());
        addListener(new ArrivalListener());
        genericPlugins.addPlugin(new DiscoverEntityPluginImpl());
    }
    
    public TooltipManager getTooltipManager() {
    	return tooltipManager;
    }

    /**
     * Points the object lists of hyperspace and every star system back at this engine. advance()
     * calls it every frame, so any list whose listener was lost or replaced reports to the engine
     * again within one frame.
     */
    public void readdChangeListeners() {
        hyperspace.getObjects().setListener(this);
        for (StarSystem system : starSystems) {
            system.getObjects().setListener(this);
        }
    }

    public long getLastPlayerBattleTimestamp() {
        return lastPlayerBattleTimestamp;
    }

    public void setLastPlayerBattleTimestamp(long lastPlayerBattleTimestamp) {
        this.lastPlayerBattleTimestamp = lastPlayerBattleTimestamp;
    }

    public boolean isLastPlayerBattleWon() {
        return lastPlayerBattleWon;
    }

    public void setLastPlayerBattleWon(boolean lastPlayerBattleWon) {
        this.lastPlayerBattleWon = lastPlayerBattleWon;
    }

    /**
     * Iron mode is a property of the character data, not of the engine.
     */
    @Override
    public boolean isIronMode() {
        return characterData.isIronMode();
    }

    @Override
    public FactionManager getFactionManager() {
        return factionManager;
    }

    public List<FactionAPI> getAllFactions() {
        return getFactionManager().getAllFactions();
    }

    public AnimationManager getAnimationManager() {
        return animationManager;
    }

    public String getSaveDirName() {
        return saveDirName;
    }

    public void setSaveDirName(String saveDirName) {
        this.saveDirName = saveDirName;
    }

    public CampaignClock getClock() {
        return clock;
    }

    public EncounterListener getListener() {
        return listener;
    }

    public void setListener(EncounterListener listener) {
        this.listener = listener;
    }

    /**
     * Paused frames still advance tooltips, the managers, market conditions and the current
     * location's advanceEvenIfPaused work. Memories and factions advance by zero, and the clock,
     * the economy, the full location advance and any script that does not run while paused all
     * stop.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setViewport(float x, float y, float width, float height) {
        viewport.set(x, y, width, height);
    }

    public CombatViewport getViewport() {
        return viewport;
    }

    public BaseLocation getCurrentLocation() {
        return currentLocation;
    }

    /**
     * These calls forward to the current location and need it to be set.
     */
    public void updateStarfield(float radius, float density, float brightness, float hyperStarDensity) {
        getCurrentLocation().updateStarfield(radius, density, brightness, hyperStarDensity);
    }

    public void renderBG(float brightness, float parallax) {
        Profiler.begin("CampaignEngine rendering bg and stars");
        getCurrentLocation().renderBG(brightness, parallax);
        Profiler.end();
    }


    public void renderStarfield(float brightness, float alphaMult) {
        Profiler.begin("CampaignEngine rendering starfield");
        getCurrentLocation().renderStarfield(brightness, alphaMult);
        Profiler.end();
    }

    /**
     * If true, the next call to render() draws nothing.
     */
    public void setSkipNextRender(boolean skipNextRender) {
        this.skipNextRender = skipNextRender;
    }

    public boolean isSkipNextRender() {
        return skipNextRender;
    }

    public void render() {
        // The flag is cleared as it is read, so exactly one frame is skipped, however many times
        // the flag was set.
        if (skipNextRender) {
            skipNextRender = false;
            return;
        }
        Profiler.begin("CampaignEngine rendering");
        getCurrentLocation().render(viewport);
        getCurrentLocation().renderIndicators(viewport);
        // Pings are drawn even while paused; only advance() ages them and removes them.
        for (ActionIndicator indicator : pings) {
            indicator.render(viewport);
        }
        Profiler.end();
    }

    /**
     * Returns null and adds nothing while the new-game advance runs, and that flag starts true, so
     * callers must handle null. Otherwise the ping is a persistent engine script that is run and
     * removed like the others.
     */
    public EveryFrameScript addPing(SectorEntityToken entity, CampaignPingSpec params) {
        if (isInNewGameAdvance()) return null;

        PingScript script = new PingScript(entity, params);
        addScript(script);
        return script;
    }
	public EveryFrameScript addPing(SectorEntityToken entity, String clickActionListClass) {
        if (isInNewGameAdvance()) return null;

		PingScript script = new PingScript(entity, clickActionListClass);
        addScript(script);
        return script;
	}
	public EveryFrameScript addPing(SectorEntityToken entity, String clickActionListClass, Color color) {
        if (isInNewGameAdvance()) return null;

		PingScript script = new PingScript(entity, clickActionListClass, color);
        addScript(script);
        return script;
	}
	/**
	 * Puts the indicator straight into pings, with no new-game check; the plain string overload
	 * passes a null colour.
	 */
	public void addPingInternal(SectorEntityToken entity, CampaignPingSpec params) {
        pings.add(new ActionIndicator(entity, params));
    }
	public void addPingInternal(SectorEntityToken entity, String clickActionListClass) {
        pings.add(new ActionIndicator(entity, clickActionListClass, null));
	}
	public void addPingInternal(SectorEntityToken entity, String clickActionListClass, Color color) {
        pings.add(new ActionIndicator(entity, clickActionListClass, color));
	}

    /**
     * Draws the overlays of progress indicators in the current location, then the floating text of
     * every campaign entity there, all in screen coordinates.
     */
    public void renderInScreenCoordsUnderUI() {
        for (CampaignProgressIndicator indicator : (List<CampaignProgressIndicator>) getCurrentLocation()
                .getEntities(CampaignProgressIndicator.class)) {
            indicator.renderOverlay(1);
        }
        for (BaseCampaignEntity entity : (List<BaseCampaignEntity>) getCurrentLocation()
                .getEntities(BaseCampaignEntity.class)) {
            if (entity.getFloatingText() != null) {
                for (CampaignFloatingText text : entity.getFloatingText()) {
                    // Text fades with the entity's sensor-contact fader, or with its sensor fader
                    // brightness when the text is set to show on contact.
                    float bright = entity.getSensorContactFader().getBrightness();
                    if (text.isShowWhenContact()) bright = entity.getSensorFaderBrightness();
                    text.renderInScreenCoords(bright * 1);
                }
            }
        }

        getPlayerFleet();
    }

    /**
     * Tooltips are drawn here, separately from the under-UI pass above.
     */
    public void renderInScreenCoords() {
        tooltipManager.render(1);
    }

    public void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color) {
        getCurrentLocation().addHitParticle(loc, vel, size, brightness, duration, color);
    }

    /**
     * Frame counter for the round-robin below. It is transient, so it restarts at 0 after a load,
     * which only shifts the frame each location gets.
     */
    private transient long frame = 0;

    /**
     * Steps the whole campaign by amount seconds. The order is: change listeners and the id map,
     * tooltips and managers, timed listeners, the economy, memories and factions, then the
     * locations (staggered unless in fast advance), then the persistent and transient scripts,
     * then help. Many steps still run while paused; only the steps guarded by paused stop.
     */
    public void advance(float amount, EventList events) {
        Profiler.begin("CampaignEngine.advance()");

        isPaused();


        frame++;

        readdChangeListeners();

        // idToEntity is transient and null after a load. It is rebuilt here on the first unpaused
        // frame, or sooner if an object change or a lookup needs it.
        if (!paused && idToEntity == null) {
            rebuildIDToEntityMap();
        }

        // These get the raw amount and run whether or not the game is paused.
        tooltipManager.advance(amount, events);

        intelManager.advance(amount);
        missionBoard.advance(amount);
        eventManager.advance(amount);

        importantPeople.advance(amount);
        getUIData().advance(amount);

        // Timed listeners count in campaign days, which the clock converts from the frame's
        // seconds.
        float days = getClock().convertToDays(amount);
        if (!paused) {
            listenersWithTimeout.advance(days);
        }

        // A null economy skips both branches.
        if (economy != null && !paused) {
            Profiler.begin("Economy advance");
            economy.advance(amount);
            Profiler.end();
        } else if (economy != null) {
            economy.advanceMarketConditionsWhenPaused(amount);
        }

        // Memory and faction advance receive the raw frame amount, or 0 while paused, so their
        // timers stand still during a pause.
        float days2 = amount;
        if (paused) days2 = 0f;
        if (memory != null) {
            memory.advance(days2);
        }
        // Reads the player's memory without the plugin update that getMemory would trigger; the
        // memory must be a Memory for this cast to work.
        Memory m = (Memory) getCharacterData().getMemoryWithoutUpdate();
        m.advance(days2);

        // Each faction from the manager must be a Faction, or the cast throws.
        for (FactionAPI faction : getFactionManager().getAllFactions()) {
            ((Faction)faction).advance(days2);
        }

        // Refreshes the player fleet's speed bonus only in paused frames.
        if (paused && getPlayerFleet() != null) {
            getPlayerFleet().updateSpeedBonus();
        }


        // In normal frames, the current location runs every frame and the other locations take
        // turns. Fast advance runs every location every frame instead.
        if (!isInFastAdvance()) {
            // Runs every normal frame, paused or not; only the full advance further down needs the
            // game unpaused.
            getCurrentLocation().advanceEvenIfPaused(amount, events);

            if (!paused) {
                Profiler.begin("Internal animationManager.advance()");
                animationManager.advanceAll(amount);
                Profiler.end();

                clock.advance(amount);

                Iterator<ActionIndicator> iter = pings.iterator();
                while (iter.hasNext()) {
                    ActionIndicator ind = iter.next();
                    ind.advance(amount);
                    if (ind.canCleanUp()) {
                        iter.remove();
                    }
                }
            }

            // non-current locations take turns: each one is advanced once every 60 frames,
            // with the elapsed time scaled to match
            int baseDivider = 30;
            // Example: hyperspace takes slot 0 and the system at index i takes slot (i + 1) mod
            // 60. At frame 120 hyperspace runs, at 121 the first system runs, and at 122 the
            // second; the system at index 59 shares slot 0 with hyperspace. Each turn passes
            // amount * 60, so frames of 1/60 second give one second per turn.
            int divider = 60;
            int dividerOffset = 0;

            // Hyperspace is staggered only when it is not current. The offset is bumped either
            // way, so each system keeps the same slot whichever location is current.
            if (getCurrentLocation() != hyperspace) {
                if (frame % divider == dividerOffset % divider) {
                    hyperspace.setActiveThisFrame(true);
                    Profiler.begin("Non-current hyperspace advance");
                    hyperspace.advanceEvenIfPaused(amount * divider, events);
                    if (!paused) {
                        hyperspace.advance(amount * divider, null);
                    }
                    Profiler.end();
                } else {
                    hyperspace.setActiveThisFrame(false);
                }
            }
            dividerOffset++;

            for (BaseLocation loc : starSystems) {
                if (getCurrentLocation() != loc) {
                    // A location outside its slot is marked inactive for this frame.
                    if (frame % divider == dividerOffset % divider) {
                        loc.setActiveThisFrame(true);
                        Profiler.begin("Non-current star system advance");
                        loc.advanceEvenIfPaused(amount * divider, events);
                        if (!paused) {
                            loc.advance(amount * divider, null);
                        }
                        Profiler.end();
                    } else {
                        loc.setActiveThisFrame(false);
                    }
                }
                dividerOffset++;
            }

            // The current location advances last, at the real amount, and only while unpaused.
            if (!paused) {
                Profiler.begin("Current location advance");
                getCurrentLocation().setActiveThisFrame(true);
                getCurrentLocation().advance(amount, events);
                Profiler.end();
            }
        } else if (!paused) {
            animationManager.advanceAll(amount);
            clock.advance(amount);

            hyperspace.setActiveThisFrame(true);
            hyperspace.advanceEvenIfPaused(amount, events);
            hyperspace.advance(amount, null);
            for (BaseLocation loc : starSystems) {
                loc.setActiveThisFrame(true);
                loc.advanceEvenIfPaused(amount, events);
                loc.advance(amount, null);
            }
        }

        Profiler.begin("Engine-level scripts");
        // Iterates over a copy, so scripts may add or remove engine scripts during advance; an
        // added script first runs on the next frame. Done scripts are removed both before and
        // after their turn, and scripts that do not run while paused are skipped but kept.
        for (EveryFrameScript script : new ArrayList<EveryFrameScript>(scripts)) {
            if (script.isDone()) {
                scripts.remove(script);
                continue;
            }
            if (!script.runWhilePaused() && paused) continue;

            Profiler.begin("advance()");
            script.advance(amount);
            Profiler.end();
            if (script.isDone()) {
                scripts.remove(script);
            }
        }
        // Transient scripts follow the same rules, without per-script profiling.
        for (EveryFrameScript script : new ArrayList<EveryFrameScript>(transientScripts)) {
            if (script.isDone()) {
                transientScripts.remove(script);
                continue;
            }
            if (!script.runWhilePaused() && paused) continue;

            script.advance(amount);
            if (script.isDone()) {
                transientScripts.remove(script);
            }
        }
        Profiler.end();

        // Help advances while paused too, but never during fast advance.
        if (campaignHelp != null && !isInFastAdvance()) {
            campaignHelp.advance(amount);
        }
        Profiler.end();
    }

    private boolean isInFastAdvance = false;
    public boolean isInFastAdvance() {
        return isInFastAdvance;
    }

    public void setInFastAdvance(boolean isInFastAdvance) {
        this.isInFastAdvance = isInFastAdvance;
    }

    /**
     * Starts true and is saved with the engine; while it is set, addPing adds nothing and returns
     * null.
     */
    private boolean isInNewGameAdvance = true;
    public boolean isInNewGameAdvance() {
        return isInNewGameAdvance;
    }

    public void setInNewGameAdvance(boolean isInNewGameAdvance) {
        this.isInNewGameAdvance = isInNewGameAdvance;
    }


    public CampaignEventManager getEventManager() {
        return eventManager;
    }

    /**
     * There is no duplicate check, so a script added twice advances twice per frame.
     */
    public void addScript(EveryFrameScript script) {
        scripts.add(script);
    }

    /**
     * Checks persistent scripts only, and any subclass of c counts as a match.
     */
    public boolean hasScript(Class<?> c) {
        for (EveryFrameScript s : scripts) {
            if (c.isInstance(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Transient scripts are not saved, so they are lost on load.
     */
    public void addTransientScript(EveryFrameScript script) {
        transientScripts.add(script);
    }

    /**
     * Uniqueness uses equals, so a listener already present is not added again.
     */
    public void addListener(CampaignEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Ignored if the listener already has a timeout, so a second call does not extend it. The
     * listener can still sit in the other lists as well.
     */
    public void addListenerWithTimeout(CampaignEventListener listener, float days) {
        if (!listenersWithTimeout.contains(listener)) {
            listenersWithTimeout.set(listener, days);
        }
    }

    public void addTransientListener(CampaignEventListener listener) {
        if (!transientListeners.contains(listener)) {
            transientListeners.add(listener);
        }
    }

    /**
     * List.remove drops only the first match, which is enough because addListener and
     * addTransientListener never add a duplicate.
     */
    public void removeListener(CampaignEventListener listener) {
        listeners.remove(listener);
        transientListeners.remove(listener);
        listenersWithTimeout.remove(listener);
    }

    /**
     * Matches by identity and removes every occurrence, unlike List.remove, which drops only the
     * first equal element.
     */
    public void removeTransientScript(EveryFrameScript script) {
        Iterator<EveryFrameScript> iter = transientScripts.iterator();
        while (iter.hasNext()) {
            EveryFrameScript curr = iter.next();
            if (curr == script) {
                iter.remove();
            }
        }
    }

    /**
     * Returns the live list, so changes made through it affect which scripts advance() runs.
     */
    public List<EveryFrameScript> getScripts() {
        return scripts;
    }
    public List<EveryFrameScript> getTransientScripts() {
        return transientScripts;
    }

    public void removeScript(EveryFrameScript script) {
        Iterator<EveryFrameScript> iter = scripts.iterator();
        while (iter.hasNext()) {
            EveryFrameScript curr = iter.next();
            if (curr == script) {
                iter.remove();
            }
        }
    }
    /**
     * Matches the exact class only, so subclasses stay, unlike hasScript, which counts them.
     */
    public void removeScriptsOfClass(Class c) {
        Iterator<EveryFrameScript> iter = scripts.iterator();
        while (iter.hasNext()) {
            EveryFrameScript curr = iter.next();
            if (curr.getClass() == c) {
                iter.remove();
            }
        }
    }
    public void removeTransientScriptsOfClass(Class c) {
        Iterator<EveryFrameScript> iter = transientScripts.iterator();
        while (iter.hasNext()) {
            EveryFrameScript curr = iter.next();
            if (curr.getClass() == c) {
                iter.remove();
            }
        }
    }

    /**
     * A fleet with no containing location is removed from the current location instead.
     */
    public void removeFleet(CampaignFleet fleet) {
        if (fleet.getContainingLocation() != null) {
            fleet.getContainingLocation().removeObject(fleet);
        } else {
            getCurrentLocation().removeObject(fleet);
        }
    }

    public void autoResolveBattle(CampaignFleet one, CampaignFleet two) {
        Profiler.begin("Auto-resolving battle");
        Profiler.end();
    }

    /**
     * Reads the flag set through setPaused.
     */
    public boolean isPaused() {
        return paused;
    }

    public CampaignFleet getPlayerFleet() {
        return playerFleet;
    }


    /**
     * Both this and getPlayerPerson read the person held in characterData, so replacing the
     * character data changes what they return.
     */
    public CharacterStats getPlayerStats() {
        return characterData.getPerson().getStats();
    }

    public PersonAPI getPlayerPerson() {
        return characterData.getPerson();
    }

    public ImportantPeople getImportantPeople() {
        return importantPeople;
    }

    /**
     * Takes the fleet out of AI control and makes the player person its commander and, if it has a
     * flagship, that ship's captain. Null clears the player fleet; any other fleet must be a
     * CampaignFleet.
     */
    public void setPlayerFleet(CampaignFleetAPI fleet) {
        playerFleet = (CampaignFleet) fleet;
        if (fleet != null) {
            fleet.setAI(null);
            if (fleet.getFlagship() != null) {
                fleet.getFlagship().setCaptain(getCharacterData().getPerson());
            }
            fleet.setCommander(getCharacterData().getPerson());
        }
    }

    public PlayerCharacterData getCharacterData() {
        return characterData;
    }

    public void setCharacterData(PlayerCharacterData characterData) {
        this.characterData = characterData;
    }

    public GenericPluginManagerAPI getGenericPlugins() {
        return genericPlugins;
    }

    @Override
    public ListenerManagerAPI getListenerManager() {
        return listenerManager;
    }

    public Hyperspace getHyperspace() {
        return hyperspace;
    }

    /**
     * The player's location: a star system it is set to counts as entered by the player.
     */
    public void setCurrentLocation(LocationAPI location) {
        // The location must be a BaseLocation for the cast to work; once a star system is flagged
        // as entered, nothing here clears the flag.
        this.currentLocation = (BaseLocation) location;
        if (location instanceof StarSystem) ((StarSystem) location).setEnteredByPlayer(true);
    }

    /**
     * The new system reports object changes to the engine and joins the round-robin from the next
     * frame.
     */
    public StarSystemAPI createStarSystem(String name) {
        StarSystem system = new StarSystem(name);
        system.getObjects().setListener(this);
        starSystems.add(system);
        return system;
    }

    /**
     * Detaching the listener first keeps the removed system's later changes out of idToEntity.
     * Since the system is no longer listed, readdChangeListeners will not reattach it.
     */
    public void removeStarSystem(StarSystemAPI system) {
        ((StarSystem)system).getObjects().setListener(null);
        starSystems.remove(system);
    }

    /**
     * Returns a new list with the systems in creation order and hyperspace last.
     */
    public List<LocationAPI> getAllLocations() {
        List<LocationAPI> result = new ArrayList<LocationAPI>(getStarSystems());
        result.add(hyperspace);
        return result;
    }
    
    /**
     * Returns a copy, so callers may change it without touching the engine's list.
     */
    public List<StarSystemAPI> getStarSystems() {
        return new ArrayList<StarSystemAPI>(starSystems);
    }

    /**
     * Matches the base name without regard to case; the first match wins, and a null name always
     * yields null.
     */
    public StarSystemAPI getStarSystem(String name) {
        for (StarSystem curr : starSystems) {
            if (name != null && name.toLowerCase().equals(curr.getBaseName().toLowerCase()))
                return curr;
        }
        return null;
    }
    /**
     * Keeps every registered weapon except those with the SYSTEM AI hint or of SYSTEM type.
     */
    @Override
    public List getAllWeaponIds() {
        List ids = new ArrayList();
        Collection<String> specs = WeaponSpecRegistry.getWeaponSpecIds();
        for (String id : specs) {
            BaseWeaponSpec spec = WeaponSpecRegistry.getWeaponSpec(id);
            if (spec.getAIHints().contains(WeaponAPI.AIHints.SYSTEM)) continue;
            if (spec.getType() == WeaponAPI.WeaponType.SYSTEM) continue;
            ids.add(id);
        }
        return ids;
    }

    /**
     * Keeps only empty, non-fighter hull variants and leaves out the two listed variant ids.
     */
    @Override
    public List getAllEmptyVariantIds() {
        List ids = new ArrayList();
        Collection<String> ship = HullVariantIndex.getHullVariantIds();
        for (String id : ship) {
            HullVariantSpec spec = (HullVariantSpec) SpecStore.getSpec(HullVariantSpec.class, id);
            if (spec.isFighter()) continue;
            if (!spec.isEmptyHullVariant()) continue;
            if (spec.getHullVariantId().equals("shuttlepod_xfer")) continue;
            if (spec.getHullVariantId().equals("shuttlepod_Hull")) continue;
            ids.add(id);
        }
        return ids;
    }
    /**
     * Returns every registered wing id with no filtering.
     */
    @Override
    public List getAllFighterWingIds() {
        List ids = new ArrayList();
        Collection<String> specs = FighterWingSpecRegistry.getFighterWingSpecIds();
        for (String id : specs) {
            FighterWingSpec spec = (FighterWingSpec) SpecStore.getSpec(FighterWingSpec.class, id);
            ids.add(id);
        }
        return ids;
    }

    public Faction getFaction(String id) {
        return getFactionManager().getFaction(id);
    }

    public Faction getPlayerFaction() {
        return getFaction("player");
    }

    /**
     * getCampaignUI never returns null, so this check always passes; with no UI attached, the
     * message goes to the stub and is dropped.
     */
    public void addMessage(String message) {
        if (getCampaignUI() != null) {
            getCampaignUI().addMessage(message);
        }
    }

    public void addMessage(String message, Color highlight) {
        if (getCampaignUI() != null) {
            getCampaignUI().addMessage(message, highlight);
        }
    }

    public SavedVariantData getSavedVariantData() {
        return savedVariantData;
    }
    
    public AutofitVariantsAPI getAutofitVariants() {
        return savedVariantData;
    }

    public HullVariantSpec getSavedVariant(String hullId) {
        return savedVariantData.getSavedVariant(hullId);
    }

    public Collection<String> getAllSavedVariantIds() {
        return savedVariantData.getAllSavedVariantIds();
    }

    /**
     * A forceRadius of 0 means a point counts only inside an entity's own radius.
     */
    public CampaignEntity findClosest(float x, float y) {
        return findClosest(x, y, 0f);
    }

    /**
     * Returns the visible, clickable entity with the smallest distance plus radius among those
     * whose range, max(forceRadius, radius), contains the point. Example: a point 30 from entity A
     * of radius 50 scores 80, and 20 from entity B of radius 100 scores 120; both contain it, and
     * A wins in either order. Returns null when nothing qualifies or no location is set.
     */
    public CampaignEntity findClosest(float x, float y, float forceRadius) {
        // Reads the installed engine rather than this one.
        CampaignEngine engine = CampaignEngine.getInstance();
        BaseLocation loc = engine.getCurrentLocation();
        if (loc == null) return null;

        Vector2f mouse = new Vector2f(x, y);
        List<CampaignEntity> entities = loc.getObjects().getList(CampaignEntity.class);

        float minDistAdjusted = Float.MAX_VALUE;
        float minRadius = Float.MAX_VALUE;
        CampaignEntity minEntity = null;
        for (CampaignEntity curr : entities) {
            // Skips the player fleet, terrain and non-clickable entities, hidden or invisible
            // ones, those known only as sensor contacts, and custom entities not shown in the
            // campaign.
            if (curr == engine.getPlayerFleet()) continue;
            if (curr.hasTag("terrain")) continue;
            if (curr.hasTag("non_clickable")) continue;

            if (!curr.isVisibleToPlayerFleet()) continue;
            if (curr.isHidden()) continue;

            SectorEntityToken.VisibilityLevel level = curr.getVisibilityLevelToPlayerFleet();
            if (level == SectorEntityToken.VisibilityLevel.SENSOR_CONTACT || level == SectorEntityToken.VisibilityLevel.NONE) {
                continue;
            }
            if (curr instanceof CustomCampaignEntity && !((CustomCampaignEntity)curr).isShowInCampaign()) continue;

            float dist = Utils.getDistance(mouse, curr.getLocation());
            // For the first candidate, the sum of two Float.MAX_VALUE values overflows to
            // infinity, so any entity within range is accepted.
            if (dist + curr.getRadius() < minDistAdjusted + minRadius &&
                    dist < Math.max(forceRadius, curr.getRadius())) {
                minDistAdjusted = dist;
                minEntity = curr;
                minRadius = curr.getRadius();
            }
        }

        return minEntity;
    }


    public FleetMemberAPI createFleetMember(FleetMemberType type, String variantId) {
        return new FleetMember(0, variantId, type);
    }

    public FleetMemberAPI createFleetMember(FleetMemberType type, ShipVariantAPI variant) {
        // The variant must be a HullVariantSpec, or the cast throws.
        return new FleetMember(0, (HullVariantSpec) variant, type);
    }

    public CargoAPI createCargo(boolean infiniteSupplies) {
        return new CargoData(infiniteSupplies);
    }
    /**
     * A non-null cargo must be a CargoData; a null cargo is passed through to the stack as null.
     */
    public CargoStackAPI createCargoStack(CargoAPI.CargoItemType type, Object data, CargoAPI loc) {
        if (loc != null) {
            return new CargoItemStack(type, data, (CargoData) loc);
        }
        return new CargoItemStack(type, data, null);
    }

    public CrewCompositionAPI createCrewComposition() {
        return new CrewComposition();
    }

    public FleetStubAPI createStub() {
        return new FleetStub();
    }

    public CommMessageAPI createMessage() {
        return new CommMessage();
    }

    public JumpPointAPI createJumpPoint(String id, String name) {
        return new JumpPoint(id, name);
    }


    public CampaignProgressIndicatorAPI createProgressIndicator(String name, SectorEntityToken attached, float maxAmount) {
        return new CampaignProgressIndicator(name, attached, maxAmount);
    }

    /**
     * Built with a null first argument, then set up through chained setters for the period and the
     * starting angle.
     */
    public OrbitAPI createCircularOrbit(SectorEntityToken planet, float angle, float params, float period) {
        return new CircularOrbit(null, planet, params).setPeriod(period).setCurrAngle(angle);
    }

    public OrbitAPI createCircularOrbitPointingDown(SectorEntityToken planet, float angle, float params, float period) {
        return new CircularOrbitPointDown(null, planet, params).setPeriod(period).setCurrAngle(angle);
    }
    /**
     * Unlike the other two, this passes the angle to the constructor and passes the spin value
     * twice; only the period is set afterwards.
     */
    public OrbitAPI createCircularOrbitWithSpin(SectorEntityToken planet, float angle,
            float radius, float period, float spin) {
        return new CircularOrbitWithSpin(null, planet, radius, angle, spin, spin).setPeriod(period);
    }

    /**
     * Queues a per-frame script that moves a fleet through a jump. The states run START, then
     * MOVING_TO_POINT when a jump location is given, then WARPING_OUT one ship at a time. FADE_OUT
     * and FADE_IN surround the location switch, for the player only. SWITCHING_LOCATIONS and
     * WARPING_IN follow, then FINISH, or ABORT if the fleet cannot reach the point in time.
     */
    public void doHyperspaceTransition(CampaignFleetAPI f, SectorEntityToken where, JumpPointAPI.JumpDestination link) {
        final CampaignFleet fleet = (CampaignFleet) f;

        // Returns at once if the fleet reports that it is already in a hyperspace transition.
        if (fleet.isInHyperspaceTransition()) return;

        // The flags set here are cleared by the script's isDone once it finishes or aborts.
        fleet.setInJumpTransition(true);
        fleet.setJumpDestination(link);

        fleet.getIndicator().getFader().fadeOut();

        // Captured now, so the fade and the current-location switch follow whether this was the
        // player fleet when the jump began.
        final boolean playerTransition = fleet.isPlayerFleet();
        final SectorEntityToken jumpLocation = where;

        BaseScript script = new BaseScript() {
            // Per-jump state: done ends the script, and the elapsed times cap each warp stage at 5
            // seconds. warping holds the ships already sent through, and warpRateMult speeds up
            // the tracker as more ships go.
            boolean done = false;
            float elapsedWarpingOut = 0;
            float elapsedWarpingIn = 0;
            private TransitionState state = TransitionState.START;
            private Set<CampaignFleetMemberView> warping = new HashSet<CampaignFleetMemberView>();
            private IntervalTracker tracker = new IntervalTracker(0.05f, 0.2f);
            private float elapsedForMove = 0f;
            private float warpRateMult = 1f;
            // Has a side effect: once done, each call resets the fleet's jump flags and
            // destination. advance() calls isDone right after advance, so the reset happens in the
            // frame the script ends.
            public boolean isDone() {
                if (done) {
                    fleet.setInJumpTransition(false);
                    fleet.setInJumpTransitionWarpOutStage(false);
                    fleet.setJumpDestination(null);
                }
                return done;
            }

            // Screen fade for player jumps; the viewport alpha is set to one minus the fader's
            // brightness.
            private Fader fader = new Fader(0f, 0.25f, 0.25f);

            private Color getColorForView(CampaignFleetMemberView view) {
                return view.getMember().getHullSpec().getHullStyle().getJitterColor();
            }

            // Louder for larger hulls, from 0.5 for fighters up to 1 for capital ships, and 1 for
            // any other size.
            private float getVolumeForView(CampaignFleetMemberView view) {
                ShipAPI.HullSize size = view.getMember().getHullSpec().getHullSize();
                switch (size) {
                    case FIGHTER:		return 0.5f;
                    case FRIGATE: 		return 0.6f;
                    case DESTROYER:		return 0.7f;
                    case CRUISER:		return 0.8f;
                    case CAPITAL_SHIP:	return 1f;
                }
                return 1f;
            }

            // Returns a random pitch between 0.95 and 1.05.
            private float getPitch() {
                float pitch = 1f + ((float) Math.random() - 0.5f) * 0.1f;
                return pitch;
            }

            public void advance(float amount) {

                Profiler.begin("Hyperspace transition script");

                Collection<CampaignFleetMemberView> views = fleet.getFleetView().getViews();
                // Renewed every frame of the transition and cut to 1 at FINISH. The state blocks
                // below are plain ifs in sequence, so a state set in one block runs its next block
                // in the same frame.
                fleet.setNoEngaging(30f);

                // Only in the first frame: opens the destination if it is a jump point, and adds a
                // temporary acceleration modifier to the fleet.
                if (state == TransitionState.START) {
                    if (link.getDestination() instanceof JumpPoint) {
                        ((JumpPoint)link.getDestination()).open();
                    }

                    fleet.getStats().addTemporaryModMult(0.1f, "going_through_jump_point", "Going through jump-point",
                            10f, fleet.getStats().getAccelerationMult());
                }

                // With no jump location, the fleet warps out where it is; forcing the interval
                // makes the first ship start at once.
                if (state == TransitionState.START && jumpLocation == null) {
                    warping.clear();
                    state = TransitionState.WARPING_OUT;
                    tracker.forceIntervalElapsed();
                } else if (state == TransitionState.START) {
                    warpRateMult = 1f;
                    warping.clear();
                    state = TransitionState.MOVING_TO_POINT;
                }

                // Steers the fleet at the jump location each frame until it is close enough.
                if (state == TransitionState.MOVING_TO_POINT) {
                    fleet.setMoveDestinationOverride(jumpLocation.getLocation().x, jumpLocation.getLocation().y);

                    float dist = Utils.getDistance(jumpLocation.getLocation(), fleet.getLocation());
                    // Close enough means within the fleet's radius, or within radius + 1000 in
                    // fast advance. A fleet of radius 50 must come within 50 normally and within
                    // 1050 when fast.
                    if (dist <= fleet.getRadius() || (dist < fleet.getRadius() + 1000 && CampaignEngine.this.isInFastAdvance())) {
                        state = TransitionState.WARPING_OUT;
                        tracker.forceIntervalElapsed();
                    }
                    elapsedForMove += amount;
                    // Gives up after 2 seconds of moving, or 30 in fast advance, unless the state
                    // already reached WARPING_OUT this frame.
                    if ((elapsedForMove > 2f && !CampaignEngine.this.isInFastAdvance()) || elapsedForMove > 30f) {
                        if (state == TransitionState.MOVING_TO_POINT) {
                            state = TransitionState.ABORT;
                        }
                    }
                }

                // Ships join warping one per tracker interval. Each join multiplies warpRateMult
                // by 1.1, so after three ships the tracker runs at 1.331 times speed and later
                // ships go through sooner.
                if (state == TransitionState.WARPING_OUT) {
                    elapsedWarpingOut += amount;

                    if (jumpLocation != null) {
                        fleet.setMoveDestinationOverride(jumpLocation.getLocation().x, jumpLocation.getLocation().y);
                    }
                    boolean warpingComplete = true;
                    // Marks the warp-out stage; isDone or ABORT clears it.
                    fleet.setInJumpTransitionWarpOutStage(true);

                    for (CampaignFleetMemberView view : warping) {
                        if (view.isJittering() && views.contains(view)) {
                            warpingComplete = false;
                            continue;
                        }
                        // A ship whose jitter has ended is made invisible at once, so it looks as
                        // if it has left while the others are still warping out.
                        view.setExtraAlphaMult(0f);
                    }
                    // Once every view has started, the stage ends when none is still jittering or
                    // after 5 seconds in total.
                    if (warping.size() >= views.size()) {
                        if (warpingComplete || elapsedWarpingOut > 5f) {
                            warpRateMult = 1f;
                            warping.clear();
                            // Only the player's jump fades the screen and shows noise; other
                            // fleets switch locations straight away.
                            if (playerTransition) {
                                state = TransitionState.FADE_OUT;
                                fader.fadeIn();
                                CampaignEngine.getInstance().getCampaignUI().showNoise(0.5f, 0.25f, 1.5f);
                            } else {
                                state = TransitionState.SWITCHING_LOCATIONS;
                            }
                        }
                    } else {
                        tracker.advance(amount  * warpRateMult);
                        if (tracker.intervalElapsed()) {
                            for (CampaignFleetMemberView view : views) {
                                if (warping.contains(view)) continue;
                                // Sounds and jitter happen only when the fleet is in the player's
                                // current location. Elsewhere the timing is the same, but nothing
                                // is seen or heard.
                                if (warping.isEmpty() && CampaignEngine.getInstance().getCurrentLocation() == fleet.getContainingLocation()) {
                                    EffectSpawner.playSound("warp_out_start", 1f, 1f,
                                            fleet.getLocation(), fleet.getVelocity());
                                }
                                warping.add(view);
                                warpRateMult *= 1.1f;
                                if (CampaignEngine.getInstance().getCurrentLocation() == fleet.getContainingLocation()) {
                                    view.setJitter(1f, 0f, getColorForView(view), 7, 15f);
                                    EffectSpawner.playSound("ship_warp_out", getPitch(), getVolumeForView(view),
                                            view.getAbsoluteLocation(), view.getAbsoluteVelocity());
                                }
                                break;
                            }
                        }
                    }
                }
                // Keeps steering toward the jump point while the viewport alpha falls to 0.
                if (state == TransitionState.FADE_OUT) {
                    if (jumpLocation != null) {
                        fleet.setMoveDestinationOverride(jumpLocation.getLocation().x, jumpLocation.getLocation().y);
                    }
                    fader.advance(amount);
                    CampaignEngine.this.viewport.setAlphaMult(1 - fader.getBrightness());
                    if (fader.isFadedIn()) {
                        state = TransitionState.SWITCHING_LOCATIONS;
                    }
                }
                // Runs for one frame. For the player, the current location changes first; then the
                // fleet moves from its old location into the destination's location.
                if (state == TransitionState.SWITCHING_LOCATIONS) {
                    SectorEntityToken dest = link.getDestination();
                    LocationAPI newLoc = dest.getContainingLocation();
                    LocationAPI oldLoc = fleet.getContainingLocation();
                    if (playerTransition) {
                        Global.getSector().setCurrentLocation(newLoc);
                    }
                    oldLoc.removeEntity(fleet);
                    newLoc.addEntity(fleet);
                    // Forcing the indicator out first makes it fade back in from nothing at the
                    // new spot.
                    fleet.getIndicator().getFader().forceOut();
                    fleet.getIndicator().getFader().fadeIn();
                    float angle = (float) Math.random() * 360f;
                    // Places the fleet at a random angle and at a distance between the link's min
                    // and max. Example: min 100, max 300, a random value of 0.5 and an angle of 90
                    // give a distance of 200 and an offset of about (0, 200).
                    float dist = link.getMinDistFromToken() + (float) Math.random() * (link.getMaxDistFromToken() - link.getMinDistFromToken());
                    float vx = (float) Math.cos(Math.toRadians(angle)) * dist;
                    float vy = (float) Math.sin(Math.toRadians(angle)) * dist;
                    // Clearing the orbit lets the new position stand.
                    fleet.setOrbit(null);
                    fleet.setLocation(dest.getLocation().x + vx, dest.getLocation().y + vy);
                    fleet.setMoveDestinationOverride(dest.getLocation().x + vx, dest.getLocation().y + vy);
                    // Only the player's jump fades the screen back in before the ships warp in.
                    if (playerTransition) {
                        state = TransitionState.FADE_IN;
                        fader.fadeOut();
                    } else {
                        state = TransitionState.WARPING_IN;
                        tracker.forceIntervalElapsed();
                    }
                }
                // Brings the viewport back to full as the fader falls; forcing the interval starts
                // the first ship's warp-in at once.
                if (state == TransitionState.FADE_IN) {
                    fader.advance(amount);
                    CampaignEngine.this.viewport.setAlphaMult(1 - fader.getBrightness());
                    if (fader.isFadedOut()) {
                        state = TransitionState.WARPING_IN;
                        tracker.forceIntervalElapsed();
                    }
                }
                // Each interval, one more ship jitters in and is made visible again. Once all have
                // started, the stage ends when none is jittering or after 5 seconds.
                if (state == TransitionState.WARPING_IN) {
                    elapsedWarpingIn += amount;

                    boolean warpingComplete = true;
                    if (warping.size() >= views.size()) {
                        for (CampaignFleetMemberView view : warping) {
                            if (view.isJittering() && views.contains(view)) {
                                warpingComplete = false;
                                break;
                            }
                        }
                        if (warpingComplete || elapsedWarpingIn > 5f) {
                            warpRateMult = 1f;
                            warping.clear();
                            state = TransitionState.FINISH;
                        }
                    } else {
                        // Holds the fleet in place while ships are still arriving.
                        fleet.setMoveDestinationOverride(fleet.getLocation().x, fleet.getLocation().y);
                        tracker.advance(amount * warpRateMult);
                        if (tracker.intervalElapsed()) {
                            for (CampaignFleetMemberView view : views) {
                                if (warping.contains(view)) continue;
                                if (warping.isEmpty() && CampaignEngine.getInstance().getCurrentLocation() == fleet.getContainingLocation()) {
                                    EffectSpawner.playSound("warp_in_start", 1f, 1f,
                                            fleet.getLocation(), fleet.getVelocity());
                                }
                                warping.add(view);
                                warpRateMult *= 1.1f;
                                if (CampaignEngine.getInstance().getCurrentLocation() == fleet.getContainingLocation()) {
                                    view.setJitter(0f, 1f, getColorForView(view), 7, 15f);
                                    EffectSpawner.playSound("ship_warp_in", getPitch(), getVolumeForView(view),
                                            view.getAbsoluteLocation(), view.getAbsoluteVelocity());
                                }
                                view.setExtraAlphaMult(1f);
                                break; // only do one at a time
                            }
                        }
                    }
                }
                // Restores every view and the viewport, keeps a short no-engage time and stops the
                // fleet where it is. It then reports the jump to listeners, with jumpLocation,
                // which may be null, as the origin.
                if (state == TransitionState.FINISH) {
                    for (CampaignFleetMemberView view : views) {
                        view.setExtraAlphaMult(1f);
                    }
                    CampaignEngine.this.viewport.setAlphaMult(1f);
                    fleet.setNoEngaging(1f);
                    fleet.setMoveDestination(fleet.getLocation().x, fleet.getLocation().y);
                    done = true;
                    CampaignEngine.this.reportFleetJumped(fleet, jumpLocation, link);
                }
                // Restores visibility and stops the fleet where it is, with no location change and
                // no jump report; isDone then clears the jump flags.
                if (state == TransitionState.ABORT) {
                    for (CampaignFleetMemberView view : views) {
                        view.setExtraAlphaMult(1f);
                    }
                    CampaignEngine.this.viewport.setAlphaMult(1f);
                    fleet.setMoveDestinationOverride(fleet.getLocation().x, fleet.getLocation().y);
                    fleet.setInJumpTransitionWarpOutStage(false);
                    fleet.getIndicator().getFader().fadeIn();
                    done = true;
                }

                Profiler.end();
            }
        };
        // Runs in the scripts pass of advance(); if it is added during that pass, it starts on the
        // next frame.
        addScript(script);
    }

    /**
     * States of the transition script in doHyperspaceTransition. START always leaves in its first
     * frame, and both FINISH and ABORT end the script.
     */
    public enum TransitionState implements DoNotObfuscate {
        START,
        MOVING_TO_POINT,
        WARPING_OUT,
        FADE_OUT,
        SWITCHING_LOCATIONS,
        FADE_IN,
        WARPING_IN,
        FINISH,
        ABORT,
    }

    public LocationAPI getRespawnLocation() {
        return respawnLocation;
    }

    public void setRespawnLocation(LocationAPI respawnLocation) {
        this.respawnLocation = respawnLocation;
    }

    public Vector2f getRespawnCoordinates() {
        return respawnCoordinates;
    }

    public void reportEventStage(CampaignEventPlugin plugin, String stageId, MessagePriority priority) {
        reportEventStage(plugin, stageId, null, priority);
    }
    public void reportEventStage(CampaignEventPlugin plugin, String stageId, SectorEntityToken primaryEntity, MessagePriority priority) {
        reportEventStage(plugin, stageId, primaryEntity, priority, null);
    }
    public void reportEventStage(CampaignEventPlugin plugin, String stageId, SectorEntityToken primaryEntity, MessagePriority priority, OnMessageDeliveryScript script) {
    }

    /**
     * Finds the faction's station or planet closest to the event, within dist days of travel,
     * which the settings' per-day rate turns into light-years. Returns null when the best match
     * found is farther than that.
     */
    public SectorEntityToken findNearestFactionOwnedAssetWithinRange(CampaignEventTarget target, String factionId, float dist) {
        float distLY = StarfarerSettings.getLYForDay() * dist;
        Faction faction = getFaction(factionId);
        StarSystemAPI system = null;
        SectorEntityToken closestEntity = null;
        float distToClosestSystem = Float.MAX_VALUE;

        Vector2f eventLocation = null;
        // Event position: the origin for hyperspace with no entity, the entity's position in
        // hyperspace, and otherwise the position of the target's location itself.
        if (target.getEntity() == null && target.getLocation().isHyperspace()) {
            eventLocation = new Vector2f(0,0);
        } else if (target.getLocation().isHyperspace()) {
            eventLocation = target.getEntity().getLocation();
        } else {
            eventLocation = target.getLocation().getLocation();
        }

        // Systems are ranked by their own distance. A system is skipped unless it is closer than
        // the best match so far, and within it the last planet owned by the faction is kept.
        for (StarSystemAPI curr : getStarSystems()) {
            float dist2 = Utils.getDistance(curr.getLocation(), eventLocation);
            if (dist2 >= distToClosestSystem) continue;

            for (SectorEntityToken bootyStation : curr.getEntitiesWithTag("station")) {
                if (bootyStation.getFaction() == faction) {
                    closestEntity = bootyStation;
                    distToClosestSystem = dist2;
                }
                // only the first station of each system is checked
                break;
            }
            for (PlanetAPI planet : curr.getPlanets()) {
                if (planet.getFaction() != faction) continue;
                closestEntity = planet;
                distToClosestSystem = dist2;
            }
        }
        // Stations and planets in hyperspace are ranked by their own distance against the best
        // match found so far.
        for (SectorEntityToken bootyStation : getHyperspace().getEntitiesWithTag("station")) {
            if (bootyStation.getFaction() != faction) continue;
            if (Utils.getDistance(bootyStation.getLocation(), eventLocation) >= distToClosestSystem) continue;
            distToClosestSystem = Utils.getDistance(bootyStation.getLocation(), eventLocation);
            closestEntity = bootyStation;
        }
        for (PlanetAPI planet : getHyperspace().getPlanets()) {
            if (planet.getFaction() != faction) continue;
            if (Utils.getDistance(planet.getLocation(), eventLocation) >= distToClosestSystem) continue;

            distToClosestSystem = Utils.getDistance(planet.getLocation(), eventLocation);
            closestEntity = planet;
        }
        // Example: with a rate of 2 light-years per day and a dist of 5, the limit is 10, so a
        // best match at 12 is dropped and null is returned.
        if (distToClosestSystem > distLY) closestEntity = null;

        return closestEntity;
    }

    /**
     * Builds a new wrapper on each call. Matching goes to the static Rules, while token generators
     * are kept in the engine's transient list, so every wrapper shares them and they are gone
     * after a load.
     */
    public RulesAPI getRules() {
        RulesAPI rules = new RulesAPI() {

            public RuleAPI getBestMatching(String ruleSetId, String trigger, InteractionDialogAPI context, Map<String, MemoryAPI> memoryMap) {
                return Rules.getBestMatching(ruleSetId, trigger, context, memoryMap);
            }

            @Override
            public List<RuleAPI> getAllMatching(String ruleSetId, String trigger, InteractionDialogAPI context, Map<String, MemoryAPI> memoryMap) {
                return Rules.getAllMatching(ruleSetId, trigger, context, memoryMap);
            }

            public void addTokenReplacementGenerator(RuleTokenReplacementGeneratorPlugin generator) {
                if (ruleTokenGenerators == null) ruleTokenGenerators = new ArrayList<RuleTokenReplacementGeneratorPlugin>();
                ruleTokenGenerators.add(generator);
            }

            // Generators run in the order they were added, and a later one overwrites any token an
            // earlier one produced.
            public Map<String, String> getTokenReplacements(String ruleId, SectorEntityToken entity, Map<String, MemoryAPI> memory) {
                Map<String, String> tokens = new HashMap<String, String>();
                if (ruleTokenGenerators == null) ruleTokenGenerators = new ArrayList<RuleTokenReplacementGeneratorPlugin>();
                for (RuleTokenReplacementGeneratorPlugin gen : ruleTokenGenerators) {
                    tokens.putAll(gen.getTokenReplacements(ruleId, entity, memory));
                }
                return tokens;
            }

            public String performTokenReplacement(String ruleId, String text, SectorEntityToken entity, Map<String, MemoryAPI> memory) {
                Map<String, String> replacements = getTokenReplacements(ruleId, entity, memory);
                List<String> tokens = new ArrayList<String>(replacements.keySet());
                Profiler.begin("Sorting tokens");
                // longest tokens first, so that no token is replaced inside a longer one
                Collections.sort(tokens, new Comparator<String>() {
                    public int compare(String o1, String o2) {
                        return o2.length() - o1.length();
                    }
                });
                Profiler.end();
                for (String token : tokens) {
                    String replacement = replacements.get(token);
                    // A null replacement becomes the literal text null.
                    if (replacement == null) replacement = "null";

                    // The token and the replacement are both taken literally.
                    text = text.replace(token, replacement);
                }

                // Memory-based tokens are resolved after the generated ones, on the text already
                // replaced.
                if (memory != null) {
                    text = Misc.replaceTokensFromMemory(text, memory);
                }

                return text;
            }
        };
        return rules;
    }

    private transient List<RuleTokenReplacementGeneratorPlugin> ruleTokenGenerators = null;

    /**
     * Global memory, created on first request and saved with the engine; advance() uses the field
     * directly and skips it while it is null.
     */
    private Memory memory;
    /**
     * Lets every registered plugin update global facts on each call; getMemoryWithoutUpdate skips
     * that step.
     */
    public MemoryAPI getMemory() {
        if (memory == null) {
            memory = new Memory();
        }
        // Iterates the installed engine's plugins, which are this engine's own when this is the
        // installed instance.
        for (CampaignPlugin plugin : getInstance().getModAndPluginData().getPlugins()) {
            plugin.updateGlobalFacts(memory);
        }
        return memory;
    }

    public MemoryAPI getMemoryWithoutUpdate() {
        if (memory == null) {
            memory = new Memory();
        }
        return memory;
    }

    /**
     * Creates a separate memory that is not linked to the engine.
     */
    public MemoryAPI createMemory() {
        return new Memory();
    }

    /**
     * Intel data is held by the UI data, which is created on demand.
     */
    public IntelDataAPI getIntel() {
        return getUIData().getIntelData();
    }
    
    /**
     * Transient lookup from entity id to entity; it is null after a load until rebuilt.
     */
    private transient Map<String, SectorEntityToken> idToEntity = null;

    /**
     * Only sector entities are indexed, and an entity whose id is already in the map replaces the
     * earlier one.
     */
    @Override
    public void objectAdded(Object object) {
        if (idToEntity == null) rebuildIDToEntityMap();

        if (object instanceof SectorEntityToken) {
            SectorEntityToken entity = (SectorEntityToken) object;
            idToEntity.put(entity.getId(), entity);
        }
    }

    /**
     * Removes by id, so whichever entity currently holds that id is dropped.
     */
    @Override
    public void objectRemoved(Object object) {
        if (idToEntity == null) rebuildIDToEntityMap();

        if (object instanceof SectorEntityToken) {
            SectorEntityToken entity = (SectorEntityToken) object;
            idToEntity.remove(entity.getId());
        }
    }

    /**
     * A map hit is trusted only if the entity is still in its containing location. Otherwise
     * hyperspace and then each system are searched, and only BaseCampaignEntity results count. The
     * search result is not written back to the map.
     */
    @Override
    public BaseCampaignEntity getEntityById(String id) {
        if (idToEntity == null) rebuildIDToEntityMap();

        if (idToEntity.get(id) instanceof BaseCampaignEntity) {
            BaseCampaignEntity entity = (BaseCampaignEntity) idToEntity.get(id);
            if (entity.getContainingLocation() != null) {
                if (entity.getContainingLocation().getAllEntities().contains(entity)) {
                    return entity;
                }
            }
        }

        SectorEntityToken result = getHyperspace().getEntityById(id);
        if (result instanceof BaseCampaignEntity) return (BaseCampaignEntity) result;
        for (LocationAPI loc : getStarSystems()) {
            result = loc.getEntityById(id);
            if (result instanceof BaseCampaignEntity) return (BaseCampaignEntity) result;
        }
        return null;
    }

    /**
     * Fills the map from hyperspace first, then from the systems in creation order; on a duplicate
     * id, the later entity wins.
     */
    private void rebuildIDToEntityMap() {
        idToEntity = new HashMap<String, SectorEntityToken>();
        for (SectorEntityToken entity : getHyperspace().getAllEntities()) {
            idToEntity.put(entity.getId(), entity);
        }
        for (StarSystemAPI system : getStarSystems()) {
            for (SectorEntityToken entity : system.getAllEntities()) {
                idToEntity.put(entity.getId(), entity);
            }
        }
    }

    /**
     * Hyperspace entities come first, then each system's entities in creation order.
     */
    @Override
    public List<SectorEntityToken> getEntitiesWithTag(String tag) {
        List list = new ArrayList();
        list.addAll(getHyperspace().getEntitiesWithTag(tag));
        for (LocationAPI loc : getStarSystems()) {
            list.addAll(loc.getEntitiesWithTag(tag));
        }
        return list;
    }

    /**
     * Ties each market to this engine's economy at creation.
     */
    @Override
    public MarketAPI createMarket(String id, String name, int size) {
        return new Market(id, name, size, economy);
    }
    /**
     * Only condition markets are converted; any other market is returned as it is.
     */
    @Override
    public MarketAPI convertToRegularMarket(MarketAPI market) {
        if (market instanceof PlanetConditionMarket) {
            return ((PlanetConditionMarket)market).convertToRegular();
        }
        return market;
    }
    @Override
    public MarketAPI createConditionMarket(String id, String name, int size) {
        return new PlanetConditionMarket(id, name, size, economy);
    }
    /**
     * The fleet must be a CampaignFleet; the AI is returned, not installed.
     */
    public CampaignFleetAIAPI createFleetAI(CampaignFleetAPI fleet) {
        return new ModularFleetAI((CampaignFleet) fleet);
    }

    /**
     * Persistent engine scripts, saved and restored by readResolve if null; transientScripts are
     * rebuilt empty.
     */
    private List<EveryFrameScript> scripts = new ArrayList<EveryFrameScript>();
    private transient List<EveryFrameScript> transientScripts = new ArrayList<EveryFrameScript>();
    /**
     * Advanced every frame, paused or not.
     */
    private CampaignEventManager eventManager = new CampaignEventManager();

    /**
     * Builds a new combined list on each call, with persistent, then transient, then timed
     * listeners. Listeners may therefore add or remove listeners during delivery without
     * disturbing it. A listener held in more than one list receives the event once per list.
     */
    public List<CampaignEventListener> getAllListeners() {
        List<CampaignEventListener> all = new ArrayList<CampaignEventListener>(listeners);
        all.addAll(transientListeners);
        all.addAll(listenersWithTimeout.getItems());
        return all;
    }

    /**
     * Reads the faction from FactionManager.getInstance() rather than from the engine's field.
     * Non-player fleets get AI mode without sync. Every fleet gets a ModularFleetAI, which
     * setPlayerFleet removes again for the player.
     */
    @Override
    public CampaignFleetAPI createEmptyFleet(String factionId, String name, boolean isPlayer) {
        FactionManager fm = FactionManager.getInstance();
        Faction faction = fm.getFaction(factionId);
        CampaignFleet fleet = new CampaignFleet(faction);
        if (!isPlayer) {
            fleet.setAIModeNoSync(true);
        }
        fleet.setAI(new ModularFleetAI(fleet));
        fleet.setName(name);
        fleet.getCommander().setFaction(factionId);

        return fleet;
    }

    @Override
    public void reportPlayerMarketTransaction(PlayerMarketTransaction transaction) {
        for (CampaignEventListener curr : getAllListeners()) {
            curr.reportPlayerMarketTransaction(transaction);
        }
    }

    /**
     * Delivers in three passes: first the engine listeners, then the event listeners of every
     * fleet in the battle's two-side snapshot, then ListenerUtil with a null first argument.
     */
    public void reportBattleOccurred(CampaignFleetAPI primaryWinner, BattleAPI battle) {
        for (CampaignEventListener curr : getAllListeners()) {
            curr.reportBattleOccurred(primaryWinner, battle);
        }
        for (CampaignFleetAPI fleet : battle.getSnapshotBothSides()) {
            for (FleetEventListener listener : fleet.getEventListeners()) {
                listener.reportBattleOccurred(fleet, primaryWinner, battle);
            }
        }
        ListenerUtil.reportBattleOccurred(null, primaryWinner, battle);
    }
    /**
     * Unlike reportBattleOccurred, only the engine listeners hear this.
     */
    @Override
    public void reportBattleFinished(CampaignFleetAPI primaryWinner, BattleAPI battle) {
        for (CampaignEventListener curr : getAllListeners()) {
            curr.reportBattleFinished(primaryWinner, battle);
        }
    }

    public void reportPlayerEngagement(EngagementResultAPI result) {
        for (CampaignEventListener curr : getAllListeners()) {
            curr.reportPlayerEngagement(result);
        }
    }

    public void reportEncounterLootGenerated(FleetEncounterContextPlugin plugin, CargoAPI loot) {
        for (CampaignEventListener curr : getAllListeners()) {
            curr.reportEncounterLootGenerated(plugin, loot);
        }
    }

    public void reportFleetDespawned(CampaignFleetAPI fleet, CampaignEventListener.FleetDespawnReason reason, Object param) {
        for (CampaignEventListener curr : getAllListeners()) {
            curr.reportFleetDespawned(fleet, reason, param);
        }
    }

    public void reportFleetSpawned(CampaignFleetAPI fleet) {
        for (CampaignEventListener curr : getAllListeners()) {
            curr.reportFleetSpawned(fleet);
        }
    }
	public void reportFleetJumped(CampaignFleetAPI fleet, SectorEntityToken from, JumpPointAPI.JumpDestination to) {
        for (CampaignEventListener curr : getAllListeners()) {
            curr.reportFleetJumped(fleet, from, to);
        }
	}
    @Override
    public void reportFleetReachedEntity(CampaignFleetAPI fleet, SectorEntityToken entity) {
        for (CampaignEventListener curr : getAllListeners()) {
            curr.reportFleetReachedEntity(fleet, entity);
        }
    }

    public void reportShowInteractionDialog(InteractionDialogAPI dialog) {
        for (CampaignEventListener curr : getAllListeners()) {
            curr.reportShownInteractionDialog(dialog);
        }
    }
    /**
     * Runs one economy step before anyone is told, then lets each player ability react, then tells
     * the listeners; it needs a player fleet.
     */
    public void reportPlayerOpenedMarket(MarketAPI market) {

        getEconomy().nextStep();
        for (String id : getPlayerFleet().getAbilities().keySet()) {
            AbilityPlugin plugin = getPlayerFleet().getAbilities().get(id);
            plugin.fleetOpenedMarket(market);
        }

        for (CampaignEventListener curr : getAllListeners()) {
            curr.reportPlayerOpenedMarket(market);
        }
    }

    public void reportPlayerClosedMarket(MarketAPI market) {
        for (CampaignEventListener curr : getAllListeners()) {
            curr.reportPlayerClosedMarket(market);
        }
    }

    public void reportPlayerDumpedCargo(CargoAPI cargo) {
        for (CampaignEventListener curr : getAllListeners()) {
            curr.reportPlayerDumpedCargo(cargo);
        }
    }
    @Override
    public void reportEconomyTick(int iterIndex) {
        for (CampaignEventListener curr : getAllListeners()) {
            curr.reportEconomyTick(iterIndex);
        }
    }
	@Override
	public void reportEconomyMonthEnd() {
        for (CampaignEventListener curr : getAllListeners()) {
        	curr.reportEconomyMonthEnd();
        }
	}
	public void reportPlayerDidNotTakeCargo(CargoAPI cargo) {
        for (CampaignEventListener curr : getAllListeners()) {
            curr.reportPlayerDidNotTakeCargo(cargo);
        }
    }

	public void reportPlayerOpenedMarketAndCargoUpdated(MarketAPI market) {
		 for (CampaignEventListener curr : getAllListeners()) {
			 curr.reportPlayerOpenedMarketAndCargoUpdated(market);
		 }
	}
	public void reportPlayerActivatedAbility(AbilityPlugin ability, Object param) {
		 for (CampaignEventListener curr : getAllListeners()) {
			 curr.reportPlayerActivatedAbility(ability, param);
		 }
	}
	public void reportPlayerDeactivatedAbility(AbilityPlugin ability, Object param) {
		 for (CampaignEventListener curr : getAllListeners()) {
			 curr.reportPlayerDeactivatedAbility(ability, param);
		 }
	}
	public void reportPlayerReputationChange(String faction, float delta) {
		 for (CampaignEventListener curr : getAllListeners()) {
			 curr.reportPlayerReputationChange(faction, delta);
		 }
	}
	public void reportPlayerReputationChange(PersonAPI person, float delta) {
		 for (CampaignEventListener curr : getAllListeners()) {
			 curr.reportPlayerReputationChange(person, delta);
		 }
	}
	/**
	 * The player's own faction gets a result built with 0 at once. Otherwise the plugin chosen by
	 * modAndPluginData decides, and with no plugin the result is also built with 0.
	 */
	public ReputationActionResponsePlugin.ReputationAdjustmentResult adjustPlayerReputation(Object repActionId, String factionId) {
		if ("player".equals(factionId)) return new ReputationActionResponsePlugin.ReputationAdjustmentResult(0);
		
		ReputationActionResponsePlugin plugin = modAndPluginData.pickReputationActionResponsePlugin(repActionId, factionId);
		if (plugin == null) return new ReputationActionResponsePlugin.ReputationAdjustmentResult(0);
		
		return plugin.handlePlayerReputationAction(repActionId, factionId);
	}
	
	/**
	 * Same lookup by person, without the player-faction check.
	 */
	public ReputationActionResponsePlugin.ReputationAdjustmentResult adjustPlayerReputation(Object repActionId, PersonAPI person) {
		ReputationActionResponsePlugin plugin = modAndPluginData.pickReputationActionResponsePlugin(repActionId, person);
		if (plugin == null) return new ReputationActionResponsePlugin.ReputationAdjustmentResult(0);
		
		return plugin.handlePlayerReputationAction(repActionId, person);
	}
	
	public PersonAPI createPerson() {
		return new Person("steady");
	}
	/**
	 * The person must be a Person for the cast to work.
	 */
	public OfficerDataAPI createOfficerData(PersonAPI person) {
		return new OfficerData((Person) person);
	}
	
	/**
	 * Passes the two fleets to Battle as given.
	 */
	@Override
	public BattleAPI createBattle(CampaignFleetAPI one, CampaignFleetAPI two) {
		return new Battle(one, two);
	}
	/**
	 * Engine-side UI contract on top of CampaignUIAPI; getCampaignUI substitutes an empty
	 * implementation when none is attached.
	 */
	public interface CampaignUI extends CampaignUIAPI {
        public void setEngine(CampaignEngine engine);

        public void addMessage(String message);

        public void addMessage(String message, Color highlight);

        public void clearMessages();

        public boolean isShowingDialog();

        public void showAccidentReport(AccidentOutcome outcome);


        public void showNoise(float volume, float duration, float fadeout);

        public void followEntity(SectorEntityToken entity, boolean instant);

        public void setMovementDestination(float x, float y);

        public void startBattle(BattleCreationContext context);

        public void setDialogType(CampaignState.CampaignDialogType type);

        public CampaignState.CampaignDialogType getDialogType();

        public void dialogDismissed(DialogDismissListener dismissListener, int optionIndex);

        public ChildContainerPanel getDialogParent();

        public CommMessageList getMessageList();

        public void setDisallowPlayerInteractionsForOneFrame();

        public float getZoomFactor();

        public void suppressMusic(float time);

        public CourseWidget getCourseWidget();

        public CoreUIPanel getCore();

        public boolean isFollowingDirectCommand();

        public void setFollowingDirectCommand(boolean following);
    }
}
