/*
 * Keeps one campaign location's contents (fleets, planets, stations, terrain, custom entities and
 * plain point tokens) in an ObjectRepository, and drives them each frame through advance and
 * advanceEvenIfPaused. Every add or remove goes through addObjectReal and removeObjectReal, so the
 * repository, each entity's containing location and the layered renderer stay in step. The
 * renderer is transient: after loading it is null and is rebuilt from the repository when first
 * needed. advance moves entities and orbits, then scans fleet pairs, station targets and the
 * player's target to start encounters or battles, at most one player encounter per frame. The
 * nested LocationToken is a minimal positional SectorEntityToken that mostly returns defaults.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.LayeredRenderable;
import com.fs.graphics.LayeredRenderer;
import com.fs.graphics.Sprite;
import com.fs.graphics.particle.DynamicParticleGroup;
import com.fs.graphics.particle.GenericTextureParticle;
import com.fs.graphics.util.Fader;
import com.fs.graphics.util.ColorUtil;
import com.fs.profiler.Profiler;
import com.fs.starfarer.IndicatorColors;
import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.InteractionDialogImageVisual;
import com.fs.starfarer.api.campaign.AsteroidAPI;
import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.CargoAPI;
import com.fs.starfarer.api.campaign.CommDirectoryAPI;
import com.fs.starfarer.api.campaign.CustomCampaignEntityAPI;
import com.fs.starfarer.api.campaign.CustomCampaignEntityPlugin;
import com.fs.starfarer.api.campaign.CustomEntitySpecAPI;
import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.FleetStubAPI;
import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.OrbitAPI;
import com.fs.starfarer.api.campaign.PlanetAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.campaign.RingBandAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.SpawnPointPlugin;
import com.fs.starfarer.api.campaign.StarSystemAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.characters.AbilityPlugin;
import com.fs.starfarer.api.characters.PersonAPI;
import com.fs.starfarer.api.combat.StatBonus;
import com.fs.starfarer.api.impl.campaign.procgen.Constellation;
import com.fs.starfarer.api.impl.campaign.procgen.ProcgenUsedNames;
import com.fs.starfarer.api.impl.campaign.procgen.SalvageEntityGenDataSpec;
import com.fs.starfarer.api.impl.campaign.terrain.AsteroidBeltTerrainPlugin;
import com.fs.starfarer.api.impl.campaign.terrain.BaseRingTerrain;
import com.fs.starfarer.api.impl.campaign.terrain.RadioChatterTerrainPlugin;
import com.fs.starfarer.api.impl.campaign.terrain.StarCoronaTerrainPlugin;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.campaign.fleet.Battle;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.RectDraw;
import com.fs.starfarer.settings.StarfarerSettings;
import com.fs.starfarer.util.input.EventList;
import com.fs.util.DoNotObfuscate;
import com.fs.util.container.repo.ObjectRepository;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.lwjgl.util.vector.Vector2f;

public class BaseLocation implements LocationAPI, DoNotObfuscate {
    private static Logger log = Logger.getLogger(BaseLocation.class);
    /**
     * Holds every object in this location, queried by class through getList; each entity list,
     * render pass and advance loop below is derived from it.
     */
    private ObjectRepository objects = new ObjectRepository();
    /**
     * Transient, so it is null after deserialization; render, addObjectReal and removeObjectReal
     * rebuild it from objects when they find it null.
     */
    private transient LayeredRenderer<CampaignEngineLayers, CombatViewport> renderer = new LayeredRenderer<>(CampaignEngineLayers.class);
    private BackgroundAndStars background;
    private DynamicParticleGroup hitParticles = new DynamicParticleGroup(500);
    private Vector2f location = new Vector2f();
    private String displayName = "Unnamed";
    private String backgroundTextureFilename;
    /**
     * Fixed at construction; it selects the background style and whether jump points added here
     * are forced open or closed.
     */
    private final boolean hyperspaceMode;
    private Color lightColor = Color.white;
    /**
     * Created faded out and advanced in campaign days by advance; readResolve recreates it the
     * same way if a loaded location lacks it.
     */
    private Fader lightHeight;
    /**
     * A stub belongs to at most one location's list when added through addFleetStub, which moves
     * it out of its previous location.
     */
    private List<FleetStubAPI> fleetStubs = new ArrayList();
    private Map<String, Object> persistentData = new HashMap();
    /**
     * Zero means the player has never been here; getDaysSinceLastPlayerVisit treats it that way.
     */
    private long lastPlayerVisitTimestamp = 0;
    private List<SpawnPointPlugin> spawnPoints = new ArrayList();
    private List<EveryFrameScript> scripts = new ArrayList();
    /**
     * Lazy id lookup cache for getEntityById; advance sets it to null every unpaused frame so it
     * is rebuilt from current contents when next used.
     */
    private transient Map<String, SectorEntityToken> idToEntity = null;
    private boolean activeThisFrame = false;
    /**
     * Null whenever there are no tags; removeTag and writeReplace both collapse an empty set back
     * to null.
     */
    private HashSet<String> tags = null;
    /**
     * Created lazily by getMemoryWithoutUpdate; advance only ticks it once something has created
     * it.
     */
    private Memory memory = null;

    /**
     * The background is built first because its sprite supplies the initial
     * backgroundTextureFilename; the light fader starts faded out.
     */
    public BaseLocation(boolean hyperspaceMode) {
        this.hyperspaceMode = hyperspaceMode;
        this.background = new BackgroundAndStars(hyperspaceMode);
        this.backgroundTextureFilename = this.background.getSprite().getOriginalTextureId();
        this.lightHeight = new Fader(1.0f, 10.0f, 10.0f, true, true);
        this.lightHeight.fadeOut();
    }

    public LayeredRenderer<CampaignEngineLayers, CombatViewport> getRenderer() {
        return this.renderer;
    }

    public void setBackgroundOffset(float x, float y) {
        if (this.background != null) {
            this.background.setBackgroundOffset(x, y);
        }
    }

    public Map<String, Object> getPersistentData() {
        return this.persistentData;
    }

    /**
     * Derived from the display name on each call, so renaming changes the id; the default
     * "Unnamed" gives "unnamed".
     */
    public String getId() {
        return this.displayName.toLowerCase();
    }

    @Override
    public boolean isHyperspaceMode() {
        return this.hyperspaceMode;
    }

    /**
     * Throws instead of adding a renderable with null active layers, so a broken loaded object
     * fails loudly here. Each fleet also contributes its ability renderer as a second renderable,
     * matching what addObjectReal does for a live add.
     */
    private void reinitRenderer() {
        this.renderer = new LayeredRenderer<>(CampaignEngineLayers.class);
        for (Object object : this.objects.getList(Object.class)) {
            if (object instanceof LayeredRenderable) {
                if (((LayeredRenderable) object).getActiveLayers() == null) {
                    throw new RuntimeException("Renderable has no active layers; likely error in save loading logic: " + object);
                }
                this.renderer.add((LayeredRenderable) object);
                if (object instanceof CampaignFleet) {
                    CampaignFleet ce = (CampaignFleet) object;
                    this.renderer.add(ce.getAbilityRenderer());
                }
            }
        }
    }

    /**
     * Serialization hook that fills fields left null by the loaded data with the same defaults the
     * constructor uses, then returns this same instance. A rebuilt background also resets
     * backgroundTextureFilename to its sprite's texture.
     */
    Object readResolve() {
        if (this.persistentData == null) {
            this.persistentData = new HashMap();
        }
        if (this.lightHeight == null) {
            this.lightHeight = new Fader(1.0f, 10.0f, 10.0f, true, true);
            this.lightHeight.fadeOut();
        }
        if (this.background == null) {
            this.background = new BackgroundAndStars(this.hyperspaceMode);
            this.backgroundTextureFilename = this.background.getSprite().getOriginalTextureId();
        }
        if (this.scripts == null) {
            this.scripts = new ArrayList();
        }
        if (this.fleetStubs == null) {
            this.fleetStubs = new ArrayList();
        }
        return this;
    }

    /**
     * Drops an empty tag set before writing, so hasTag and getTags behave the same after loading
     * while nothing extra is stored.
     */
    Object writeReplace() {
        if (this.tags != null && this.tags.isEmpty()) {
            this.tags = null;
        }
        return this;
    }

    @Override
    public List<FleetStubAPI> getFleetStubs() {
        return this.fleetStubs;
    }

    @Override
    public void removeFleetStub(FleetStubAPI stub) {
        this.fleetStubs.remove(stub);
    }

    /**
     * The stub is appended first, then taken out of the list of any other location that held it,
     * and only then pointed at this location. When its current location is already this one, the
     * removal is skipped.
     */
    @Override
    public void addFleetStub(FleetStubAPI stub) {
        this.fleetStubs.add(stub);
        if (stub.getContainingLocation() != null && stub.getContainingLocation() != this) {
            stub.getContainingLocation().getFleetStubs().remove(stub);
        }
        stub.setContainingLocation(this);
    }

    public String getBackgroundTextureFilename() {
        return this.backgroundTextureFilename;
    }

    /**
     * Keeps the stored filename and the live background in step; setting only the field would
     * leave the drawn background unchanged.
     */
    @Override
    public void setBackgroundTextureFilename(String backgroundTextureFilename) {
        this.backgroundTextureFilename = backgroundTextureFilename;
        this.background.replaceBackground(backgroundTextureFilename);
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setName(String name) {
        setDisplayName(name);
    }

    public String getName() {
        return getDisplayName();
    }

    /**
     * Lowercases the type word in the display name, e.g. "Corvus Star System" becomes "Corvus star
     * system"; the nebula branch only runs when a subclass reports isNebula as true.
     */
    @Override
    public String getNameWithLowercaseType() {
        if (isNebula()) {
            return getDisplayName().replaceAll("Nebula", "nebula");
        }
        return getDisplayName().replaceAll("Star System", "star system");
    }

    /**
     * For a star system the type suffix is dropped, e.g. "Corvus Star System" becomes "Corvus"; a
     * nebula keeps its full name.
     */
    @Override
    public String getNameWithTypeIfNebula() {
        if (isNebula()) {
            return getDisplayName();
        }
        return getDisplayName().replaceAll(" Star System", "");
    }

    public BackgroundAndStars getBackground() {
        return this.background;
    }

    public ObjectRepository getObjects() {
        return this.objects;
    }

    public void addObject(Object object) {
        addObjectReal(object);
    }

    /**
     * Stores the object, claims it for this location, fixes jump point state, keeps the renderer
     * current and reports new fleets once. Callers that need an object to be drawn rely on this
     * path rather than adding to objects directly.
     */
    private void addObjectReal(Object object) {
        this.objects.add(object);
        if (object instanceof BaseCampaignEntity) {
            ((BaseCampaignEntity) object).setContainingLocation(this);
        }
        // Jump points added to a hyperspace-mode location are forced open and all others forced
        // closed, regardless of their prior state.
        if (object instanceof JumpPoint) {
            if (isHyperspaceMode()) {
                ((JumpPoint) object).forceOpen();
            } else {
                ((JumpPoint) object).forceClose();
            }
        }
        // A missing renderer is rebuilt from the repository, which already holds the new object.
        boolean rebuilt = this.renderer == null;
        if (rebuilt) {
            reinitRenderer();
        }
        // After a rebuild the object is already in the renderer, so adding it again here is
        // skipped to avoid drawing it twice.
        if (object instanceof LayeredRenderable && !rebuilt) {
            this.renderer.add((LayeredRenderable) object);
        }
        // The reported-spawned flag makes the engine's spawn report fire once per fleet, even when
        // the fleet is later removed and added to another location.
        if (object instanceof CampaignFleet) {
            CampaignFleet ce = (CampaignFleet) object;
            if (!rebuilt) this.renderer.add(ce.getAbilityRenderer());
            if (!ce.isReportedSpawned()) {
                ce.setReportedSpawned(true);
                CampaignEngine.getInstance().reportFleetSpawned(ce);
            }
        }
    }

    public void removeObject(Object object) {
        removeObjectReal(object);
    }

    /**
     * Removes the object from the repository first; if the renderer is then rebuilt, it no longer
     * contains the object, and the remove call after it has nothing left to take out.
     */
    private void removeObjectReal(Object object) {
        this.objects.remove(object);
        if (object instanceof LayeredRenderable) {
            if (this.renderer == null) {
                reinitRenderer();
            }
            this.renderer.remove((LayeredRenderable) object);
        }
        if (object instanceof CampaignFleet) {
            CampaignFleet ce = (CampaignFleet) object;
            this.renderer.remove(ce.getAbilityRenderer());
        }
    }

    /**
     * Called when an entity changes which layers it draws on; recompiling updates the renderer
     * without a full rebuild. With no renderer yet, nothing is done since a later rebuild reads
     * current layers.
     */
    public void renderingLayersUpdated(SectorEntityToken entity) {
        if (this.renderer != null && (entity instanceof LayeredRenderable)) {
            this.renderer.recompile((LayeredRenderable) entity);
        }
    }

    /**
     * Empty in this class; advance and the add helpers still call it, together with
     * executeRemoves, at fixed points in each frame.
     */
    public void executeAdds() {
    }

    public void executeRemoves() {
    }

    public void updateStarfield(float x, float y, float vx, float vy) {
        this.background.updateStarfield(x, y, vx, vy);
    }

    public void renderBG(float viewOffsetX, float viewOffsetY) {
        Profiler.begin("CampaignEngine rendering bg and stars");
        this.background.renderBG(viewOffsetX, viewOffsetY);
        Profiler.end();
    }

    public void renderBG(float viewOffsetX, float viewOffsetY, float alphaMult) {
        this.background.renderBG(viewOffsetX, viewOffsetY, alphaMult);
    }

    public void renderStarfield(float viewOffsetX, float viewOffsetY) {
        Profiler.begin("CampaignEngine rendering starfield");
        this.background.renderStarfield(viewOffsetX, viewOffsetY);
        Profiler.end();
    }

    /**
     * Entities draw through the layered renderer, then hit particles are drawn on top at zero
     * offset since their positions are already in world coordinates.
     */
    public void render(CombatViewport viewport) {
        if (this.renderer == null) {
            reinitRenderer();
        }
        Profiler.begin("LayeredRenderer rendering");
        this.renderer.render(viewport);
        Profiler.end();
        this.hitParticles.render(0.0f, 0.0f);
    }

    /**
     * Draws per-entity contact, circle, mission and selection indicators for entities near the
     * viewport, then every fleet's sensor range in a second pass, so the sensor range overlays are
     * drawn after all indicators.
     */
    public void renderIndicators(CombatViewport viewport) {
        Profiler.begin("Rendering UI indicators");
        List<CampaignEntity> entities = this.objects.getList(CampaignEntity.class);
        float alphaMult = viewport.getAlphaMult();
        for (CampaignEntity e : entities) {
            // The 20-unit margin keeps an indicator visible while its entity is just outside the
            // viewport edge.
            if (viewport.isNearViewport(e.getLocation(), e.getRadius() + 20.0f) && !e.isHidden()) {
                if (!(e instanceof CustomCampaignEntity) || ((CustomCampaignEntity) e).isShowInCampaign()) {
                    if (!e.getContactIndicator().isEmpty()) {
                        e.getContactIndicator().render(alphaMult);
                    }
                    float brightness = e.getSensorFader().getBrightness();
                    // Entities without a sensor profile and without an explicit fader override are
                    // always shown at full brightness instead of using their sensor fader.
                    if (!e.hasSensorProfile() && e.getAlwaysUseSensorFaderBrightness() == null) {
                        brightness = 1.0f;
                    }
                    // A non-idle indicator state counts as selected, which lets entities that
                    // normally hide their circle still show it while flashing.
                    boolean selected = !e.getIndicator().getState().isIdle();
                    boolean renderSelectionFlash = e.isRenderCircleIndicatorSelectionFlash() && selected;
                    // Entities with a sensor profile are further dimmed by their contact fader;
                    // the two brightness values multiply, so 0.5 and 0.5 give 0.25.
                    if (brightness > 0.0f && (e.isRenderCircleIndicator() || renderSelectionFlash)) {
                        if (e.hasSensorProfile()) {
                            brightness *= e.getSensorContactFader().getBrightness();
                        }
                        if (e instanceof CampaignFleet) {
                            CampaignFleet fleet = (CampaignFleet) e;
                            // Fleet indicators dip slightly with the no-combat pulse: pulse
                            // brightness 0 gives factor 1.0 and pulse brightness 1 gives 0.75.
                            fleet.getIndicator().render(fleet.getLocation().x, fleet.getLocation().y, brightness * alphaMult * (0.75f + (0.25f * (1.0f - fleet.getNoCombatPulse().getBrightness()))));
                        } else {
                            // When only the selection flash is drawn, the indicator is first given
                            // the default bounds.
                            if (!e.isRenderCircleIndicator()) {
                                e.getIndicator().applyBounds(RectDraw.defaultBounds, null, 0);
                            }
                            e.getIndicator().render(e.getLocation().x, e.getLocation().y, alphaMult * brightness);
                        }
                        // A mission marker is shown either from the entity's memory flag or,
                        // failing that, when its market has mission-important people.
                        boolean mission = e.getMemoryWithoutUpdate().getBoolean("$missionImportant");
                        if (!mission) {
                            mission = Misc.doesMarketHaveMissionImportantPeople(e);
                        }
                        if (mission) {
                            Sprite sprite = StarfarerSettings.getSprite("systemMap", "mission_indicator");
                            // Planets get a larger marker. Zoom below 1 is raised to 1, so zooming
                            // in never shrinks the marker below its base size.
                            float size = e instanceof PlanetAPI ? 32.0f : 20.0f;
                            float zoom = CampaignEngine.getInstance().getCampaignUI().getZoomFactor();
                            if (zoom < 1.0f) {
                                zoom = 1.0f;
                            }
                            if (size < 16.0f) {
                                size = 16.0f;
                            }
                            float size2 = size * zoom;
                            sprite.setSize(size2, size2);
                            sprite.setAlphaMult(alphaMult * brightness);
                            sprite.setColor(IndicatorColors.missionIndicator);
                            float x = e.getLocation().x;
                            float y = e.getLocation().y;
                            sprite.setNormalBlend();
                            // Dividing by 1.41, close to the square root of two, places the marker
                            // diagonally at about radius plus half its size from the centre. For a
                            // planet of radius 100 at zoom 1: (100 + 16) / 1.41 ≈ 82.3, plus 20
                            // gives 102.3, drawn at (x + 102.3, y + 102.3).
                            float dist = (e.getRadius() + (size2 / 2.0f)) / 1.41f;
                            if (e instanceof PlanetAPI) {
                                dist += 20.0f;
                            }
                            sprite.renderAtCenter(x + dist, y + dist);
                        }
                    }
                    e.getSelectionIndicator().render(alphaMult);
                }
            }
        }
        for (CampaignEntity e2 : entities) {
            if (e2 instanceof CampaignFleet) {
                ((CampaignFleet) e2).renderSensorRange(alphaMult);
            }
        }
        Profiler.end();
        this.hitParticles.render(0.0f, 0.0f);
    }

    @Override
    public void advanceEvenIfPaused(float amount, EventList events) {
        executeAdds();
        executeRemoves();
        if (this.scripts == null) {
            return;
        }
        if (this.objects == null) {
            return;
        }
        // Iterates a copy so entities that add or remove objects during their advance cannot
        // disturb the loop.
        List<CampaignEntity> entities = new ArrayList<>(this.objects.getList(CampaignEntity.class));
        for (CampaignEntity e : entities) {
            if (e != null) {
                e.getIndicator().advance(amount);
            }
        }
        for (CampaignEntity entity : entities) {
            if (entity != null) {
                Color color = this.lightColor;
                entity.setContainingLocation(this);
                // In a star system the light defaults to the system centre, but an entity orbiting
                // a star, or orbiting a planet that itself orbits a star, is lit by that star. A
                // moon of a planet around a secondary star is lit by the secondary star; a star's
                // colour override replaces the location's light colour.
                if (this instanceof StarSystem) {
                    SectorEntityToken system = ((StarSystem) this).getCenter();
                    if (entity.getOrbitFocus() instanceof PlanetAPI) {
                        PlanetAPI primary = (PlanetAPI) entity.getOrbitFocus();
                        if (primary.isStar()) {
                            system = primary;
                        } else if ((primary.getOrbitFocus() instanceof PlanetAPI) && ((PlanetAPI) primary.getOrbitFocus()).isStar()) {
                            system = (PlanetAPI) primary.getOrbitFocus();
                        }
                    }
                    PlanetAPI pa = null;
                    if (system instanceof PlanetAPI) {
                        pa = (PlanetAPI) system;
                    }
                    if (pa != null && pa.getLightColorOverrideIfStar() != null) {
                        color = pa.getLightColorOverrideIfStar();
                    }
                    entity.setLightSource(system, color);
                } else {
                    entity.setLightSource(null, this.lightColor);
                }
                entity.advanceEvenIfPaused(amount);
            }
        }
        // Iterates a copy so scripts can be removed inside the loop. A done script is dropped
        // without advancing; a script that finishes during this advance is dropped right after it.
        List<EveryFrameScript> scripts = new ArrayList<>(this.scripts);
        for (EveryFrameScript script : scripts) {
            if (script == null) {
                continue;
            }
            if (script.isDone()) {
                this.scripts.remove(script);
            } else if (script.runWhilePaused() || !CampaignEngine.getInstance().isPaused()) {
                script.advance(amount);
                if (script.isDone()) {
                    this.scripts.remove(script);
                }
            }
        }
    }

    public Fader getLightHeight() {
        return this.lightHeight;
    }

    @Override
    public void advance(float amount, EventList events) {
        if (!CampaignEngine.getInstance().isPaused()) {
            float realAmount = amount;
            if (this.memory != null) {
                this.memory.advance(realAmount);
            }
            // Clearing the id cache each frame means getEntityById rebuilds it from the current
            // contents on its next call.
            this.idToEntity = null;
            // The light fader runs on campaign days, so its speed follows the campaign clock's
            // conversion of frame time to days rather than real seconds.
            float days = CampaignEngine.getInstance().getClock().convertToDays(amount);
            this.lightHeight.advance(days);
            if (this.background != null) {
                this.background.advance(amount);
            }
            this.hitParticles.advance(amount);
            executeAdds();
            executeRemoves();
            Profiler.begin("Entity advance");
            List<CampaignEntity> entities = new ArrayList<>(this.objects.getList(CampaignEntity.class));
            for (CampaignEntity entity : entities) {
                // Expired entities are removed here instead of advanced; removal goes through
                // removeObject so the renderer drops them too.
                if (entity.isExpired()) {
                    removeObject(entity);
                } else {
                    entity.setContainingLocation(this);
                    Color color = this.lightColor;
                    entity.setContainingLocation(this);
                    if (this instanceof StarSystem) {
                        SectorEntityToken system = ((StarSystem) this).getCenter();
                        if (entity.getOrbitFocus() instanceof PlanetAPI) {
                            PlanetAPI primary = (PlanetAPI) entity.getOrbitFocus();
                            if (primary.isStar()) {
                                system = primary;
                            } else if ((primary.getOrbitFocus() instanceof PlanetAPI) && ((PlanetAPI) primary.getOrbitFocus()).isStar()) {
                                system = (PlanetAPI) primary.getOrbitFocus();
                            }
                        }
                        PlanetAPI pa = null;
                        if (system instanceof PlanetAPI) {
                            pa = (PlanetAPI) system;
                        }
                        if (pa != null && pa.getLightColorOverrideIfStar() != null) {
                            color = pa.getLightColorOverrideIfStar();
                        }
                        entity.setLightSource(system, color);
                    } else {
                        entity.setLightSource(null, this.lightColor);
                    }
                    entity.advance(amount);
                    // The orbit is advanced after the entity's own advance, so orbit placement
                    // wins over anything the entity set during its advance.
                    if (entity.getOrbit() != null) {
                        entity.getOrbit().advance(realAmount);
                    }
                    // Adds velocity times amount to the vector returned by getLocation; a velocity
                    // of (10, 0) and amount 0.5 adds 5 to x.
                    Vector2f velocity = entity.getVelocity();
                    Vector2f infront = entity.getLocation();
                    infront.x += velocity.x * amount;
                    infront.y += velocity.y * amount;
                    if (entity.getIndicator() != null) {
                        entity.getIndicator().advance(amount);
                    }
                }
            }
            Profiler.end();
            Profiler.begin("LocationTokens advance");
            // Location tokens are not CampaignEntity instances, so they get their own pass. Their
            // velocity is always zero, so only their orbit moves them.
            for (LocationToken token : new ArrayList<>(this.objects.getList(LocationToken.class))) {
                if (token.getOrbit() != null) {
                    token.getOrbit().advance(realAmount);
                }
                Vector2f velocity2 = token.getVelocity();
                Vector2f infront2 = token.getLocation();
                infront2.x += velocity2.x * amount;
                infront2.y += velocity2.y * amount;
            }
            Profiler.end();
            Profiler.begin("Adds and removes");
            executeAdds();
            executeRemoves();
            Profiler.end();
            // A zero or negative amount ends the frame before encounter checks and before the
            // visit timestamp update at the end.
            if (amount <= 0.0f) {
                return;
            }
            Profiler.begin("Checking combat initiation");
            boolean combatInitiated = false;
            List<CampaignFleet> fleets = this.objects.getList(CampaignFleet.class);
            // Each unordered pair of engageable fleets is checked once, with j starting after i.
            for (int i = 0; i < fleets.size(); i++) {
                CampaignFleet f1 = fleets.get(i);
                if (f1.canBeEngaged()) {
                    for (int j = i + 1; j < fleets.size(); j++) {
                        CampaignFleet f2 = fleets.get(j);
                        if (f2.canBeEngaged()) {
                            float distance = Utils.distance(f1.getLocation(), f2.getLocation());
                            // Contact distance is the sum of both selection sizes, e.g. 50 and 30
                            // give 80; during fast advance 1000 is added, giving 1080, so fleets
                            // moving far per frame still meet.
                            float maxDist = f1.getSelectionSize() + f2.getSelectionSize();
                            if (CampaignEngine.getInstance().isInFastAdvance()) {
                                maxDist += 1000.0f;
                            }
                            boolean inBattle1 = f1.getBattle() != null;
                            boolean inBattle2 = f2.getBattle() != null;
                            // Exactly one of the two fleets is already in a battle. A station-mode
                            // fleet joins that battle when it is in support range of the nearest
                            // involved fleet and the battle accepts it, for any pair, whether or
                            // not either targets the other.
                            if (inBattle1 ^ inBattle2) {
                                BattleAPI battle = f1.getBattle();
                                CampaignFleetAPI engager = f2;
                                if (battle == null) {
                                    battle = f2.getBattle();
                                    engager = f1;
                                }
                                CampaignFleetAPI closest = battle.getClosestInvolvedFleetTo(engager);
                                boolean listenerCanJoin = closest != null && engager.isStationMode() && Misc.isStationInSupportRange(closest, engager) && battle.canJoin(engager);
                                if (listenerCanJoin) {
                                    battle.join(engager);
                                    continue;
                                }
                            }
                            // Past this point one fleet must be targeting the other; pairs with no
                            // interaction target between them are skipped.
                            if (f1.getInteractionTarget() != f2 && f2.getInteractionTarget() != f1) {
                                continue;
                            } else {
                                boolean playerInvolved = f1.isPlayerFleet() || f2.isPlayerFleet();
                                Vector2f playerLocation = Global.getSector().getPlayerFleet().getLocation();
                                float distanceToPlayer = Utils.distance(playerLocation, f1.getLocation());
                                boolean inBattle12 = f1.getBattle() != null;
                                boolean inBattle22 = f2.getBattle() != null;
                                // For targeting pairs with one side in battle, a station joins by
                                // support range as above. Any other fleet joins only when touching
                                // the nearest involved fleet (distance below the sum of radii),
                                // when no player fleet is in the pair, and when its AI wants to
                                // and the battle accepts it.
                                if (inBattle12 ^ inBattle22) {
                                    BattleAPI battle2 = f1.getBattle();
                                    CampaignFleetAPI engager2 = f2;
                                    if (battle2 == null) {
                                        battle2 = f2.getBattle();
                                        engager2 = f1;
                                    }
                                    CampaignFleetAPI closest2 = battle2.getClosestInvolvedFleetTo(engager2);
                                    if (closest2 != null) {
                                        if (engager2.isStationMode()) {
                                            boolean listenerCanJoin2 = Misc.isStationInSupportRange(closest2, engager2) && battle2.canJoin(engager2);
                                            if (listenerCanJoin2) {
                                                battle2.join(engager2);
                                                continue;
                                            }
                                        } else if (Utils.distance(closest2.getLocation(), engager2.getLocation()) < closest2.getRadius() + engager2.getRadius() && !playerInvolved && engager2.getAI() != null && engager2.getAI().wantsToJoin(battle2, false) && battle2.canJoin(engager2)) {
                                            battle2.join(engager2);
                                            continue;
                                        }
                                    }
                                }
                                // Encounters need contact distance and different faction objects;
                                // fleets sharing a faction never start one here.
                                if (distance < maxDist && f1.getFaction() != f2.getFaction()) {
                                    EncounterListener listener = CampaignEngine.getInstance().getListener();
                                    CampaignFleet playerFleet = CampaignEngine.getInstance().getPlayerFleet();
                                    // The non-short-circuit | evaluates both AI checks, and either
                                    // side's hostility is enough.
                                    boolean hostile = (f1.getAI() != null && f1.getAI().isHostileTo(f2)) | (f2.getAI() != null && f2.getAI().isHostileTo(f1));
                                    // At most one player encounter starts per frame, and none
                                    // while either fleet is in a battle. combatInitiated also
                                    // blocks the target-based player check further down.
                                    if (playerInvolved && listener != null && !combatInitiated && f1.getBattle() == null && f2.getBattle() == null) {
                                        combatInitiated = true;
                                        CampaignFleet other = f1;
                                        if (f1.isPlayerFleet()) {
                                            other = f2;
                                        }
                                        if (other.getAI() != null) {
                                            other.getAI().notifyInteractedWith(playerFleet);
                                        }
                                        listener.startEncounterInvolvingPlayerFleet(playerFleet, other);
                                    } else if (!playerInvolved && (f1.getFaction().isAtBest(f2.getFaction(), RepLevel.HOSTILE) || hostile)) {
                                        // Two station-mode fleets never fight each other; at least
                                        // one must be mobile.
                                        if (!f1.isStationMode() || !f2.isStationMode()) {
                                            if (f1.getAI() != null) {
                                                f1.getAI().notifyInteractedWith(f2);
                                            }
                                            if (f2.getAI() != null) {
                                                f2.getAI().notifyInteractedWith(f1);
                                            }
                                            if (f1.getBattle() == null && f2.getBattle() == null) {
                                                new Battle(f1, f2);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Profiler.end();
            Profiler.begin("Checking station interaction");
            // Only the player fleet can start an encounter with an orbital station, and only when
            // it targets that station within the summed selection sizes. This pass does not set
            // combatInitiated.
            List<CampaignOrbitalStation> stations = this.objects.getList(CampaignOrbitalStation.class);
            for (int i2 = 0; i2 < fleets.size(); i2++) {
                CampaignFleet f12 = fleets.get(i2);
                if (f12.canBeEngaged()) {
                    for (int j2 = 0; j2 < stations.size(); j2++) {
                        CampaignOrbitalStation station = stations.get(j2);
                        float distance2 = Utils.distance(f12.getLocation(), station.getLocation());
                        float maxDist2 = f12.getSelectionSize() + station.getSelectionSize();
                        if (f12.getInteractionTarget() == station && distance2 < maxDist2) {
                            EncounterListener listener2 = CampaignEngine.getInstance().getListener();
                            CampaignFleet playerFleet2 = CampaignEngine.getInstance().getPlayerFleet();
                            if (f12.isPlayerFleet() && listener2 != null) {
                                listener2.startEncounterInvolvingPlayerFleet(playerFleet2, station);
                            }
                        }
                    }
                }
            }
            Profiler.end();
            Profiler.begin("Player combat initiation");
            CampaignFleet playerFleet3 = CampaignEngine.getInstance().getPlayerFleet();
            // Fallback for the player's interaction target when no pair encounter started this
            // frame; contact uses the player's selection size plus the target's radius. A fleet
            // target must still be engageable.
            if (!combatInitiated && playerFleet3.getInteractionTarget() != null && playerFleet3.canBeEngaged()) {
                List<BaseCampaignEntity> tokens = this.objects.getList(BaseCampaignEntity.class);
                for (BaseCampaignEntity e : tokens) {
                    if (!(e instanceof CampaignFleet) || ((CampaignFleet) e).canBeEngaged()) {
                        float distance3 = Utils.distance(playerFleet3.getLocation(), e.getLocation());
                        float maxDist3 = playerFleet3.getSelectionSize() + e.getRadius();
                        if (playerFleet3.getInteractionTarget() == e && distance3 < maxDist3) {
                            EncounterListener listener3 = CampaignEngine.getInstance().getListener();
                            if (listener3 != null && !combatInitiated) {
                                combatInitiated = true;
                                listener3.startEncounterInvolvingPlayerFleet(playerFleet3, e);
                            }
                        }
                    }
                }
            }
            Profiler.end();
            Profiler.begin("Spawn points (obsolete)");
            // Each spawn point plugin is advanced with the engine and this location every unpaused
            // frame.
            for (SpawnPointPlugin plugin : this.spawnPoints) {
                plugin.advance(CampaignEngine.getInstance(), this);
            }
            Profiler.end();
        }
        // Runs even while paused, so the visit time keeps tracking the clock while the player's
        // current location is this one.
        if (this == CampaignEngine.getInstance().getCurrentLocation()) {
            this.lastPlayerVisitTimestamp = CampaignEngine.getInstance().getClock().getTimestamp();
        }
    }

    @Override
    public long getLastPlayerVisitTimestamp() {
        return this.lastPlayerVisitTimestamp;
    }

    @Override
    public float getDaysSinceLastPlayerVisit() {
        if (this.lastPlayerVisitTimestamp == 0) {
            return Float.MAX_VALUE;
        }
        return CampaignEngine.getInstance().getClock().getElapsedDaysSince(this.lastPlayerVisitTimestamp);
    }

    // Not called anywhere; the planet distances it computes are discarded.
    private void updateFrameOfReferenceVelocity() {
        CampaignFleetAPI pFleet = Global.getSector().getPlayerFleet();
        if (pFleet == null) {
            return;
        }
        if (pFleet.getContainingLocation() != this) {
            return;
        }
        if (isHyperspace()) {
            return;
        }
        for (CampaignFleetAPI other : getFleets()) {
            PlanetAPI primary = null;
            float dist = 0.0f;
            for (PlanetAPI planet : getPlanets()) {
                Misc.getDistance(planet.getLocation(), other.getLocation());
            }
        }
    }

    public void addSpawnPoint(SpawnPointPlugin plugin) {
        this.spawnPoints.add(plugin);
    }

    public List<EveryFrameScript> getScripts() {
        return this.scripts;
    }

    public void addScript(EveryFrameScript script) {
        this.scripts.add(script);
    }

    /**
     * Matches the exact runtime class, so scripts of a subclass of c are kept.
     */
    public void removeScriptsOfClass(Class c) {
        Iterator<EveryFrameScript> iter = this.scripts.iterator();
        while (iter.hasNext()) {
            EveryFrameScript curr = iter.next();
            if (curr.getClass() == c) {
                iter.remove();
            }
        }
    }

    /**
     * Matches by identity and removes every occurrence of the same instance.
     */
    public void removeScript(EveryFrameScript script) {
        Iterator<EveryFrameScript> iter = this.scripts.iterator();
        while (iter.hasNext()) {
            if (iter.next() == script) {
                iter.remove();
            }
        }
    }

    /**
     * The fleet is added before being placed, so it already belongs here when its location is set.
     * With no anchor the offsets are from the origin; anchor at (100, 200) with offsets (10, -5)
     * places it at (110, 195). It is then kept from engaging for 3 by setNoEngaging.
     */
    public void spawnFleet(SectorEntityToken anchor, float xOffset, float yOffset, CampaignFleetAPI fleet) {
        addObject(fleet);
        Vector2f loc = new Vector2f();
        if (anchor != null) {
            loc.set(anchor.getLocation());
        }
        loc.x += xOffset;
        loc.y += yOffset;
        fleet.setLocation(loc.x, loc.y);
        ((CampaignFleet) fleet).setNoEngaging(3.0f);
    }

    /**
     * Particles are skipped outright when the point is not within 4 times their size of the
     * viewport.
     */
    public void addHitParticle(Vector2f loc, Vector2f vel, float size, float brightness, float duration, Color color) {
        if (!CampaignEngine.getInstance().getViewport().isNearViewport(loc, 4.0f * size)) {
            return;
        }
        // Brightness scales the colour's alpha: 1 gives 255, 0.5 gives 127 after the int cast
        // truncates 127.5.
        int a = (int) (255.0f * brightness);
        Color color2 = ColorUtil.withAlpha(color, a);
        GenericTextureParticle p = new GenericTextureParticle("graphics/fx/hit_glow.png", color2, size, size, 0.0f);
        p.setBlendFunc(770, 1);
        p.setPos(loc.x, loc.y);
        if (vel != null) {
            p.setVel(vel.x, vel.y);
        }
        p.setMaxAge(duration);
        this.hitParticles.add(p);
    }

    /**
     * Null tokens are ignored, as in removeEntity.
     */
    public void addEntity(SectorEntityToken token) {
        if (token == null) {
            return;
        }
        addObject(token);
    }

    public void removeEntity(SectorEntityToken token) {
        if (token == null) {
            return;
        }
        removeObject(token);
    }

    public Vector2f getLocation() {
        return this.location;
    }

    public SectorEntityToken createToken(float x, float y) {
        return new LocationToken(this, x, y);
    }

    public SectorEntityToken createToken(Vector2f loc) {
        return new LocationToken(this, loc.x, loc.y);
    }

    /**
     * The list is wrapped read-only; adding or removing has to go through addEntity or
     * removeEntity so the renderer and containment stay consistent.
     */
    public List<CampaignFleetAPI> getFleets() {
        return Collections.unmodifiableList(getObjects().getList(CampaignFleetAPI.class));
    }

    public List<CampaignTerrain> getTerrain() {
        return Collections.unmodifiableList(getObjects().getList(CampaignTerrain.class));
    }

    @Override
    public List<CampaignTerrainAPI> getTerrainCopy() {
        List<CampaignTerrainAPI> result = new ArrayList<>(getObjects().getList(CampaignTerrain.class));
        return result;
    }

    public List<SectorEntityToken> getAsteroids() {
        return Collections.unmodifiableList(getObjects().getList(CampaignAsteroid.class));
    }

    public List<SectorEntityToken> getJumpPoints() {
        return Collections.unmodifiableList(getObjects().getList(JumpPoint.class));
    }

    public List<SectorEntityToken> getOrbitalStations() {
        return Collections.unmodifiableList(getObjects().getList(CampaignOrbitalStation.class));
    }

    public List<PlanetAPI> getPlanets() {
        return Collections.unmodifiableList(getObjects().getList(CampaignPlanet.class));
    }

    @Override
    public SectorEntityToken getEntityByName(String name) {
        if (name != null && name.equals("Fleet")) {
            return CampaignEngine.getInstance().getPlayerFleet();
        }
        for (SectorEntityToken entity : getObjects().getList(SectorEntityToken.class)) {
            if (entity.getName() != null && entity.getName().equals(name)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * A cached hit is trusted only while the entity is still in its containing location's entity
     * list. Otherwise it falls back to a linear scan that ignores case, which the exact-match map
     * lookup does not.
     */
    public SectorEntityToken getEntityById(String id) {
        if (this.idToEntity == null) {
            rebuildIDToEntityMap();
        }
        if (this.idToEntity.containsKey(id)) {
            SectorEntityToken entity = this.idToEntity.get(id);
            if (entity.getContainingLocation() != null && entity.getContainingLocation().getAllEntities().contains(entity)) {
                return entity;
            }
        }
        for (SectorEntityToken entity2 : getObjects().getList(SectorEntityToken.class)) {
            if (entity2.getId() != null && entity2.getId().toLowerCase().equals(id.toLowerCase())) {
                return entity2;
            }
        }
        return null;
    }

    /**
     * Ids that repeat keep only the last entity put for that id.
     */
    private void rebuildIDToEntityMap() {
        this.idToEntity = new HashMap();
        for (SectorEntityToken entity : getAllEntities()) {
            this.idToEntity.put(entity.getId(), entity);
        }
    }

    public List<CustomCampaignEntityAPI> getCustomEntitiesWithTag(String tag) {
        List<CustomCampaignEntityAPI> result = new ArrayList<>();
        for (CustomCampaignEntityAPI entity : this.objects.getList(CustomCampaignEntity.class)) {
            if (entity.hasTag(tag)) {
                result.add(entity);
            }
        }
        return result;
    }

    public List<SectorEntityToken> getEntitiesWithTag(String tag) {
        List<SectorEntityToken> result = new ArrayList<>();
        for (SectorEntityToken entity : this.objects.getList(SectorEntityToken.class)) {
            if (entity.hasTag(tag)) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * Returns the repository's list for any class, so callers can filter by interfaces as well as
     * concrete types.
     */
    public List getEntities(Class type) {
        return this.objects.getList(type);
    }

    public List<SectorEntityToken> getAllEntities() {
        return this.objects.getList(SectorEntityToken.class);
    }

    public Color getLightColor() {
        return this.lightColor;
    }

    public void setLightColor(Color lightColor) {
        this.lightColor = lightColor;
    }

    @Override
    public SectorEntityToken addAsteroidBelt(SectorEntityToken center, int numAsteroids, float orbitRadius, float bandWidth, float minOrbitDays, float maxOrbitDays) {
        return addAsteroidBelt(center, numAsteroids, orbitRadius, bandWidth, minOrbitDays, maxOrbitDays, "asteroid_belt", null);
    }

    @Override
    public SectorEntityToken addAsteroidBelt(SectorEntityToken center, int numAsteroids, float orbitRadius, float bandWidth, float minOrbitDays, float maxOrbitDays, String terrainId, String bandName) {
        SectorEntityToken asteroidBelt = addTerrain(terrainId, new AsteroidBeltTerrainPlugin.AsteroidBeltParams(numAsteroids, orbitRadius, bandWidth, minOrbitDays, maxOrbitDays, 4.0f, 16.0f, bandName));
        asteroidBelt.setCircularOrbit(center, 0.0f, 0.0f, 100.0f);
        return asteroidBelt;
    }

    @Override
    public AsteroidAPI addAsteroid(float orbitRadius) {
        CampaignAsteroid token = new CampaignAsteroid(orbitRadius, 0.0f, 0.0f, null);
        addObject(token);
        return token;
    }

    @Override
    public void addOrbitalJunk(SectorEntityToken focus, String type, int numJunk, float radiusMin, float radiusMax, float orbitRadius, float orbitRadiusSpread, float orbitDaysMin, float orbitDaysMax, float orbitMinAngle, float orbitMaxAngle) {
        for (int i = 0; i < numJunk; i++) {
            float junkRadius = radiusMin + (((float) Math.random()) * (radiusMax - radiusMin));
            SectorEntityToken junk = addCustomEntity(null, null, type, "neutral", 0.0f, junkRadius, junkRadius);
            float junkOrbitRadius = (orbitRadius - (orbitRadiusSpread / 2.0f)) + (((float) Math.random()) * orbitRadiusSpread);
            float orbitAngle = ((float) Math.random()) * 360.0f;
            CircularOrbitWithSpin orbit = new CircularOrbitWithSpin(junk, focus, junkOrbitRadius, orbitAngle, orbitMinAngle, orbitMaxAngle);
            orbit.setPeriod(orbitDaysMin + (((float) Math.random()) * (orbitDaysMax - orbitDaysMin)));
            junk.setOrbit(orbit);
        }
    }

    @Override
    public SectorEntityToken addOrbitalStation(String name, SectorEntityToken focus, float orbitAngle, float radius, float orbitDays, String image, String factionId) {
        return addOrbitalStation(name, focus, "stations", "default_station", 75.0f, orbitAngle, radius, orbitDays, image, factionId);
    }

    /**
     * The station is added first and then given a circular orbit at orbitAngle, so its position is
     * set while it already belongs here.
     */
    public SectorEntityToken addOrbitalStation(String name, SectorEntityToken focus, String type, String spec, float cellSize, float orbitAngle, float radius, float orbitDays, String image, String factionId) {
        CampaignOrbitalStation station = new CampaignOrbitalStation(name, image, factionId, type, spec, cellSize, getLightSource());
        addObject(station);
        station.setOrbit(new CircularOrbit(station, focus, radius).setPeriod(orbitDays).setCurrAngle(orbitAngle));
        executeAdds();
        return station;
    }

    public CustomCampaignEntityAPI addCustomEntity(String id, String name, String type, String factionId) {
        return addCustomEntity(id, name, type, factionId, null);
    }

    public CustomCampaignEntityAPI addCustomEntity(String id, String name, String type, String factionId, Object params) {
        CustomCampaignEntity entity = new CustomCampaignEntity(id, name, type, factionId, -1.0f, -1.0f, -1.0f, getLightSource(), params);
        addObject(entity);
        return entity;
    }

    public CustomCampaignEntityAPI addCustomEntity(String id, String name, String type, String factionId, float radius, float orbitRadius, float orbitDays) {
        return addCustomEntity(id, name, type, factionId, radius, orbitRadius, orbitDays, null);
    }

    public CustomCampaignEntityAPI addCustomEntity(String id, String name, String type, String factionId, float radius, float orbitRadius, float orbitDays, Object params) {
        CustomCampaignEntity entity = new CustomCampaignEntity(id, name, type, factionId, radius, orbitRadius, orbitDays, getLightSource(), params);
        addObject(entity);
        return entity;
    }

    /**
     * Registers the planet's name as used for procedural naming. An orbit is set only with a
     * centre and a size of at least 1; otherwise it keeps its initial location. Non-stars then get
     * a condition market.
     */
    public PlanetAPI addPlanet(String id, SectorEntityToken center, String name, String typeId, float initialAngle, float size, float tOuter, float tPeriod) {
        CampaignPlanet entity = new CampaignPlanet(id, name, typeId, size, getLightSource());
        addObject(entity);
        ProcgenUsedNames.notifyUsed(name);
        if (center != null && size >= 1.0f) {
            entity.setOrbit(new CircularOrbit(entity, center, tOuter).setPeriod(tPeriod).setCurrAngle(initialAngle));
        }
        executeAdds();
        if (entity != null && !entity.isStar()) {
            Misc.initConditionMarket(entity);
        }
        return entity;
    }

    @Override
    public SectorEntityToken addCorona(SectorEntityToken star, float range, float width, float speed, float intensity) {
        return addCorona(star, "corona", range, width, speed, intensity);
    }

    @Override
    public SectorEntityToken addCorona(SectorEntityToken star, String terrainType, float range, float width, float speed, float intensity) {
        SectorEntityToken corona = addTerrain(terrainType, new StarCoronaTerrainPlugin.CoronaParams(star.getRadius() + range, (star.getRadius() + range) / 2.0f, star, width, speed, intensity));
        corona.setCircularOrbit(star, 0.0f, 0.0f, 100.0f);
        return corona;
    }

    @Override
    public SectorEntityToken addRadioChatter(SectorEntityToken star, float range) {
        SectorEntityToken corona = addTerrain("radio_chatter", new RadioChatterTerrainPlugin.RadioChatterParams(star.getRadius() + range, (star.getRadius() + range) / 2.0f, star));
        corona.setCircularOrbit(star, 0.0f, 0.0f, 100.0f);
        return corona;
    }

    @Override
    public RingBandAPI addRingBand(SectorEntityToken star, String category, String terrain, float midRange, int index, Color color, float rangePerBand, float width, float orbitDays) {
        RingBand ring = new RingBand(star, category, terrain, midRange, index, color, rangePerBand, width, orbitDays);
        addEntity(ring);
        return ring;
    }

    /**
     * With a band terrain type this returns the terrain, not the ring; the ring is still added
     * either way. The terrain's width is three quarters of rangePerBand, e.g. 256 gives 192.
     */
    public SectorEntityToken addRingBand(SectorEntityToken star, String category, String terrain, float midRange, int index, Color color, float rangePerBand, float width, float orbitDays, String bandTerrainType, String bandName) {
        RingBandAPI ring = addRingBand(star, category, terrain, midRange, index, color, rangePerBand, width, orbitDays);
        if (bandTerrainType == null) {
            return ring;
        }
        SectorEntityToken band = addTerrain(bandTerrainType, new BaseRingTerrain.RingParams(rangePerBand * 0.75f, width, ring, bandName));
        band.setCircularOrbit(star, 0.0f, 0.0f, 100.0f);
        return band;
    }

    /**
     * Returns null in this class; entities created through the add helpers here receive it as
     * their light source.
     */
    public CampaignEntity getLightSource() {
        return null;
    }

    /**
     * Compares identity with the engine's hyperspace location, unlike isHyperspaceMode, which
     * reports the flag given at construction.
     */
    public boolean isHyperspace() {
        if (this == CampaignEngine.getInstance().getHyperspace()) {
            return true;
        }
        return false;
    }

    public void removeSpawnPoint(SpawnPointPlugin plugin) {
        this.spawnPoints.remove(plugin);
    }

    public List<SpawnPointPlugin> getSpawnPoints() {
        return this.spawnPoints;
    }

    public boolean activeThisFrame() {
        return this.activeThisFrame;
    }

    public void setActiveThisFrame(boolean activeThisFrame) {
        this.activeThisFrame = activeThisFrame;
    }

    @Override
    public CampaignTerrainAPI addTerrain(String category, Object params) {
        CampaignTerrain terrain = new CampaignTerrain(category, params);
        addObject(terrain);
        return terrain;
    }

    /**
     * Runs four passes of zero-time orbit updates. An entity whose focus appears later in the list
     * is placed against the focus's old position, so repeating lets nested orbits such as a moon
     * around a planet around a star settle.
     */
    public void updateAllOrbits() {
        List<SectorEntityToken> entities = new ArrayList<>(getObjects().getList(SectorEntityToken.class));
        for (int i = 0; i < 4; i++) {
            for (SectorEntityToken entity : entities) {
                if (entity instanceof CampaignEntity) {
                    ((CampaignEntity) entity).setContainingLocation(this);
                }
                if (entity.getOrbit() != null) {
                    entity.getOrbit().advance(0.0f);
                }
            }
        }
    }

    @Override
    public boolean isNebula() {
        return false;
    }

    @Override
    public Constellation getConstellation() {
        return null;
    }

    @Override
    public boolean isInConstellation() {
        return false;
    }

    @Override
    public boolean hasTag(String tag) {
        if (this.tags == null) {
            return false;
        }
        return this.tags.contains(tag);
    }

    @Override
    public void addTag(String tag) {
        if (this.tags == null) {
            this.tags = new HashSet<>();
        }
        this.tags.add(tag);
    }

    /**
     * Removing the last tag sets the set back to null, so hasTag and getTags use their null paths.
     */
    @Override
    public void removeTag(String tag) {
        if (this.tags == null) {
            return;
        }
        this.tags.remove(tag);
        if (this.tags.isEmpty()) {
            this.tags = null;
        }
    }

    /**
     * When there are no tags a new empty list is returned, so adding to it does not tag the
     * location; otherwise the live set is returned.
     */
    @Override
    public Collection<String> getTags() {
        if (this.tags == null) {
            return new ArrayList();
        }
        return this.tags;
    }

    /**
     * Leaves an empty set behind, which writeReplace turns into null on save.
     */
    @Override
    public void clearTags() {
        if (this.tags == null) {
            return;
        }
        this.tags.clear();
    }

    @Override
    public void setMemory(MemoryAPI newMemory) {
        this.memory = (Memory) newMemory;
    }

    /**
     * Creates memory on first use, after which advance starts ticking it each unpaused frame.
     */
    @Override
    public MemoryAPI getMemoryWithoutUpdate() {
        if (this.memory == null) {
            this.memory = new Memory();
        }
        return this.memory;
    }

    /**
     * A bare point in a location, made by createToken, carrying a position, optional orbit, id,
     * faction, tags, memory and custom data. Most SectorEntityToken methods either do nothing or
     * return fixed defaults such as null, zero or false.
     */
    public static class LocationToken implements SectorEntityToken, DoNotObfuscate {
        private Vector2f loc;
        private final LocationAPI where;
        private OrbitAPI orbit;
        /**
         * Each token gets a generated id unless setId replaces it.
         */
        private String id = Misc.genUID();
        private Faction faction;
        private HashSet<String> tags = null;
        private Memory memory = null;
        private Map<String, Object> customData = null;
        /**
         * Null means never set; isExpired treats null as not expired.
         */
        Boolean expired = null;

        /**
         * The containing location is fixed at construction, and every token starts in the
         * "neutral" faction.
         */
        public LocationToken(LocationAPI where, float x, float y) {
            this.where = where;
            this.loc = new Vector2f(x, y);
            setFaction("neutral");
        }

        /**
         * Drops an empty custom data map before writing; getCustomData recreates one on demand.
         */
        Object writeReplace() {
            if (this.customData != null && this.customData.isEmpty()) {
                this.customData = null;
            }
            return this;
        }

        @Override
        public Vector2f getLocation() {
            return this.loc;
        }

        @Override
        public CargoAPI getCargo() {
            return null;
        }

        @Override
        public OrbitAPI getOrbit() {
            return this.orbit;
        }

        @Override
        public String getName() {
            return "unknown location";
        }

        @Override
        public String getFullName() {
            return "unknown location";
        }

        @Override
        public void setFaction(String factionId) {
            this.faction = CampaignEngine.getInstance().getFaction(factionId);
        }

        @Override
        public LocationAPI getContainingLocation() {
            return this.where;
        }

        @Override
        public float getRadius() {
            return 0.0f;
        }

        /**
         * Points the orbit back at this token and advances it by zero time so the token moves to
         * its orbit position right away. A null orbit detaches it and leaves the position as is.
         */
        @Override
        public void setOrbit(OrbitAPI orbit) {
            this.orbit = orbit;
            if (this.orbit != null) {
                this.orbit.setEntity(this);
                orbit.advance(0.0f);
            }
        }

        @Override
        public FactionAPI getFaction() {
            return this.faction;
        }

        @Override
        public String getCustomDescriptionId() {
            return null;
        }

        @Override
        public void setCustomDescriptionId(String customDescriptionId) {
        }

        @Override
        public InteractionDialogImageVisual getCustomInteractionDialogImageVisual() {
            return null;
        }

        @Override
        public void setCustomInteractionDialogImageVisual(InteractionDialogImageVisual visual) {
        }

        @Override
        public boolean isFreeTransfer() {
            return false;
        }

        @Override
        public void setFreeTransfer(boolean freeTransfer) {
        }

        @Override
        public String getId() {
            return this.id;
        }

        @Override
        public boolean hasTag(String tag) {
            if (this.tags == null) {
                return false;
            }
            return this.tags.contains(tag);
        }

        @Override
        public void addTag(String tag) {
            if (this.tags == null) {
                this.tags = new HashSet<>();
            }
            this.tags.add(tag);
        }

        @Override
        public void removeTag(String tag) {
            if (this.tags == null) {
                return;
            }
            this.tags.remove(tag);
            if (this.tags.isEmpty()) {
                this.tags = null;
            }
        }

        @Override
        public Collection<String> getTags() {
            if (this.tags == null) {
                return new ArrayList();
            }
            return this.tags;
        }

        @Override
        public void clearTags() {
            if (this.tags == null) {
                return;
            }
            this.tags.clear();
        }

        /**
         * Builds the orbit with the focus, radius and start angle, sets its period and attaches it
         * through setOrbit, which also places the token.
         */
        @Override
        public void setCircularOrbit(SectorEntityToken focus, float angle, float radius, float duration) {
            CircularOrbit orbit = new CircularOrbit(this, focus, radius, angle);
            orbit.setPeriod(duration);
            setOrbit(orbit);
        }

        @Override
        public void setFixedLocation(float x, float y) {
        }

        @Override
        public MemoryAPI getMemory() {
            if (this.memory == null) {
                this.memory = new Memory();
            }
            return this.memory;
        }

        @Override
        public float getFacing() {
            return 0.0f;
        }

        @Override
        public void setCircularOrbitPointingDown(SectorEntityToken focus, float angle, float radius, float duration) {
        }

        @Override
        public void setFacing(float facing) {
        }

        @Override
        public MemoryAPI getMemoryWithoutUpdate() {
            if (this.memory == null) {
                this.memory = new Memory();
            }
            return this.memory;
        }

        @Override
        public MarketAPI getMarket() {
            return null;
        }

        @Override
        public void setMarket(MarketAPI market) {
        }

        @Override
        public void setCircularOrbitWithSpin(SectorEntityToken focus, float angle, float radius, float duration, float maxSpin, float minSpin) {
        }

        /**
         * Inside a star system or other non-hyperspace location this returns that location's own
         * position vector; in hyperspace, or with no location, the token's own position.
         */
        @Override
        public Vector2f getLocationInHyperspace() {
            if (getContainingLocation() == null || getContainingLocation().isHyperspace()) {
                return getLocation();
            }
            return getContainingLocation().getLocation();
        }

        @Override
        public boolean isInHyperspace() {
            if (getContainingLocation() != null && getContainingLocation().isHyperspace()) {
                return true;
            }
            return false;
        }

        @Override
        public void addScript(EveryFrameScript script) {
        }

        @Override
        public void removeScript(EveryFrameScript script) {
        }

        @Override
        public void removeScriptsOfClass(Class c) {
        }

        @Override
        public boolean isInOrNearSystem(StarSystemAPI system) {
            return false;
        }

        /**
         * Always a new zero vector, so the location advance loop never moves a token by velocity.
         */
        @Override
        public Vector2f getVelocity() {
            return new Vector2f(0.0f, 0.0f);
        }

        @Override
        public boolean isInCurrentLocation() {
            if (getContainingLocation() == CampaignEngine.getInstance().getCurrentLocation()) {
                return true;
            }
            return false;
        }

        @Override
        public boolean isPlayerFleet() {
            return false;
        }

        @Override
        public void setInteractionImage(String category, String id) {
        }

        @Override
        public void setName(String name) {
        }

        @Override
        public boolean isAlive() {
            return true;
        }

        @Override
        public CommDirectoryAPI getCommDirectory() {
            return null;
        }

        @Override
        public void initCommDirectory() {
        }

        @Override
        public void addPerson(PersonAPI person) {
        }

        @Override
        public PersonAPI getActivePerson() {
            return null;
        }

        @Override
        public List<PersonAPI> getPeopleCopy() {
            return null;
        }

        @Override
        public void removePerson(PersonAPI person) {
        }

        @Override
        public void setActivePerson(PersonAPI person) {
        }

        @Override
        public boolean isVisibleToPlayerFleet() {
            return false;
        }

        @Override
        public boolean isVisibleToSensorsOf(SectorEntityToken other) {
            return false;
        }

        /**
         * Others always see full composition details, while the token reports seeing the player
         * fleet at NONE.
         */
        @Override
        public SectorEntityToken.VisibilityLevel getVisibilityLevelTo(SectorEntityToken other) {
            return SectorEntityToken.VisibilityLevel.COMPOSITION_DETAILS;
        }

        @Override
        public SectorEntityToken.VisibilityLevel getVisibilityLevelToPlayerFleet() {
            return SectorEntityToken.VisibilityLevel.COMPOSITION_DETAILS;
        }

        @Override
        public void addAbility(String abilityId) {
        }

        @Override
        public Map<String, AbilityPlugin> getAbilities() {
            return null;
        }

        @Override
        public AbilityPlugin getAbility(String abilityId) {
            return null;
        }

        @Override
        public boolean hasAbility(String abilityId) {
            return false;
        }

        @Override
        public void removeAbility(String abilityId) {
        }

        @Override
        public boolean isTransponderOn() {
            return false;
        }

        @Override
        public void setTransponderOn(boolean on) {
        }

        @Override
        public void addFloatingText(String text, Color color, float size) {
        }

        @Override
        public Color getLightColor() {
            return Color.white;
        }

        @Override
        public SectorEntityToken getLightSource() {
            return null;
        }

        @Override
        public void setMemory(MemoryAPI newMemory) {
            this.memory = (Memory) newMemory;
        }

        @Override
        public Map<String, Object> getCustomData() {
            if (this.customData == null) {
                this.customData = new HashMap();
            }
            return this.customData;
        }

        @Override
        public Color getIndicatorColor() {
            return new Color(0, 0, 0, 0);
        }

        @Override
        public CustomCampaignEntityPlugin getCustomPlugin() {
            return null;
        }

        @Override
        public float getCircularOrbitRadius() {
            return 0.0f;
        }

        @Override
        public SectorEntityToken getOrbitFocus() {
            if (this.orbit != null) {
                return this.orbit.getFocus();
            }
            return null;
        }

        @Override
        public float getCircularOrbitPeriod() {
            return 0.0f;
        }

        @Override
        public void setId(String id) {
            this.id = id;
        }

        @Override
        public String getAutogenJumpPointNameInHyper() {
            return null;
        }

        @Override
        public String getAutogenJumpPointNameInSystem() {
            return null;
        }

        @Override
        public void setAutogenJumpPointNameInHyper(String name) {
        }

        @Override
        public void setAutogenJumpPointNameInSystem(String name) {
        }

        @Override
        public boolean isSkipForJumpPointAutoGen() {
            return false;
        }

        @Override
        public void setSkipForJumpPointAutoGen(boolean skip) {
        }

        @Override
        public float getCircularOrbitAngle() {
            return 0.0f;
        }

        @Override
        public String getCustomEntityType() {
            return null;
        }

        @Override
        public float getBaseSensorRangeToDetect(float strength) {
            return 0.0f;
        }

        @Override
        public StatBonus getDetectedRangeMod() {
            return new StatBonus();
        }

        @Override
        public float getMaxSensorRangeToDetect(SectorEntityToken other) {
            return 0.0f;
        }

        @Override
        public float getSensorProfile() {
            return 0.0f;
        }

        @Override
        public StatBonus getSensorRangeMod() {
            return new StatBonus();
        }

        @Override
        public float getSensorStrength() {
            return 0.0f;
        }

        @Override
        public boolean hasSensorProfile() {
            return false;
        }

        @Override
        public boolean hasSensorStrength() {
            return false;
        }

        @Override
        public void setSensorProfile(Float profile) {
        }

        @Override
        public void setSensorStrength(Float strength) {
        }

        @Override
        public boolean isDiscoverable() {
            return false;
        }

        @Override
        public void setDiscoverable(Boolean discoverable) {
        }

        @Override
        public CustomEntitySpecAPI getCustomEntitySpec() {
            return null;
        }

        @Override
        public void addDropRandom(String param, int weight) {
        }

        @Override
        public void addDropRandom(String param, int weight, int max) {
        }

        @Override
        public void addDropValue(String param, int value) {
        }

        @Override
        public List<SalvageEntityGenDataSpec.DropData> getDropRandom() {
            return null;
        }

        @Override
        public List<SalvageEntityGenDataSpec.DropData> getDropValue() {
            return null;
        }

        /**
         * Only an explicit true counts; a never-set or false flag means still alive.
         */
        @Override
        public boolean isExpired() {
            if (this.expired != null && this.expired.booleanValue()) {
                return true;
            }
            return false;
        }

        @Override
        public void setExpired(boolean expired) {
            this.expired = Boolean.valueOf(expired);
        }

        @Override
        public float getSensorContactFaderBrightness() {
            return 0.0f;
        }

        @Override
        public float getSensorFaderBrightness() {
            return 0.0f;
        }

        @Override
        public void forceSensorFaderBrightness(float f) {
        }

        @Override
        public Float getDiscoveryXP() {
            return Float.valueOf(0.0f);
        }

        @Override
        public boolean hasDiscoveryXP() {
            return false;
        }

        @Override
        public void setDiscoveryXP(Float discoveryXP) {
        }

        @Override
        public void addDropRandom(SalvageEntityGenDataSpec.DropData d) {
        }

        @Override
        public void addDropValue(SalvageEntityGenDataSpec.DropData d) {
        }

        @Override
        public Boolean getAlwaysUseSensorFaderBrightness() {
            return null;
        }

        @Override
        public void setAlwaysUseSensorFaderBrightness(Boolean brightness) {
        }

        @Override
        public void advance(float amount) {
        }

        @Override
        public boolean hasScriptOfClass(Class c) {
            return false;
        }

        /**
         * Does nothing because the containing location is final, so advance's calls to set
         * containment leave tokens unchanged.
         */
        @Override
        public void setContainingLocation(LocationAPI location) {
        }

        @Override
        public void clearAbilities() {
        }

        @Override
        public Constellation getConstellation() {
            if (getContainingLocation() == null) {
                return null;
            }
            return getContainingLocation().getConstellation();
        }

        @Override
        public boolean isStar() {
            return false;
        }

        @Override
        public Float getSalvageXP() {
            return Float.valueOf(0.0f);
        }

        @Override
        public boolean hasSalvageXP() {
            return false;
        }

        @Override
        public void setSalvageXP(Float salvageXP) {
        }

        @Override
        public Float getDetectionRangeDetailsOverrideMult() {
            return null;
        }

        @Override
        public void setDetectionRangeDetailsOverrideMult(Float detectionRangeDetailsOverrideMult) {
        }

        @Override
        public SectorEntityToken.VisibilityLevel getVisibilityLevelOfPlayerFleet() {
            return SectorEntityToken.VisibilityLevel.NONE;
        }

        @Override
        public void setCircularOrbitAngle(float angle) {
        }

        @Override
        public void addFloatingText(String text, Color color, float size, boolean popUp) {
        }

        @Override
        public boolean isSystemCenter() {
            if ((getContainingLocation() instanceof StarSystemAPI) && ((StarSystemAPI) getContainingLocation()).getCenter() == this) {
                return true;
            }
            return false;
        }

        @Override
        public StarSystemAPI getStarSystem() {
            if (getContainingLocation() instanceof StarSystemAPI) {
                return (StarSystemAPI) getContainingLocation();
            }
            return null;
        }

        @Override
        public void clearFloatingText() {
        }

        /**
         * Changes the stored vector in place, so callers holding the result of getLocation see the
         * new position.
         */
        @Override
        public void setLocation(float x, float y) {
            this.loc.set(x, y);
        }
    }
}
