/*
 * Builds and draws a custom campaign entity whose look and behavior come from a spec looked up by
 * its type string. The constructor sets faction and sizes, then runs readResolve with
 * inConstructor raised so the shared setup (spec lookup, sprite or sheet cell, description,
 * indicator colors) runs without touching the plugin; afterwards it applies spec defaults, layers,
 * tags and detection. writeReplace packs the transient sizes, sheet cell and type into j1 and
 * drops empty cargo, and readResolve unpacks them and rebuilds the transient state. When
 * fleetForVisual is set, advance and render borrow that fleet, place it at this entity and then
 * restore its location and hidden state.
 */
package com.fs.starfarer.campaign;

import com.fs.graphics.Sprite;
import com.fs.starfarer.api.InteractionDialogImageVisual;
import com.fs.starfarer.api.campaign.CampaignEngineLayers;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CustomCampaignEntityAPI;
import com.fs.starfarer.api.campaign.CustomCampaignEntityPlugin;
import com.fs.starfarer.api.campaign.CustomEntitySpecAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.combat.CombatViewport;
import com.fs.starfarer.loading.FieldSerializer;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.CustomEntitySpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.RectDraw;
import com.fs.util.DoNotObfuscate;

import java.awt.Color;
import java.util.EnumSet;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;

public class CustomCampaignEntity extends BaseCampaignEntity implements DoNotObfuscate, CustomCampaignEntityAPI {
	/**
	 * Rebuilt in readResolve whenever the spec has a sprite or sheet, sized 1.7 times the sprite.
	 */
	private transient Sprite shadowMask;
	
	private transient Sprite sprite;
	private transient float width;
	private transient float height;
	private transient float radius;
	/**
	 * A negative value lets readResolve pick a random sheet cell; zero or more pins the cell.
	 */
	private transient int sheetCellX = -1;
	private transient int sheetCellY = -1;
	private transient String type;
	
	/**
	 * Packed form of the transient fields, written by writeReplace and read back by readResolve.
	 */
	private String j1;
	private CargoData cargo = new CargoData(false);
	private EnumSet<CampaignEngineLayers> layers = null;
	/**
	 * The sprite is drawn only when render is called with this layer.
	 */
	private CampaignEngineLayers firstLayer = null;
	private CustomCampaignEntityPlugin plugin;
	/**
	 * When set, this fleet is drawn in place of the sprite.
	 */
	private CampaignFleet fleetForVisual = null;
	
	private transient CustomEntitySpec spec = null;
	/**
	 * Raised only while the constructor calls readResolve, which then skips plugin setup.
	 */
	private transient boolean inConstructor = false;
	
	public CustomCampaignEntity(String id, String name, String type, String factionId, 
								  float radius, float width, float height, CampaignEntity lightSource, Object pluginData) {
		super(id);
		this.type = type;
		// A null faction falls back to "neutral".
		if (factionId == null) factionId = "neutral";
		setFaction(CampaignEngine.getInstance().getFaction(factionId));
		this.lightSource = lightSource;
		setFaction(CampaignEngine.getInstance().getFaction(factionId));
		this.radius = radius;
		this.width = width;
		this.height = height;

		// readResolve needs type, width and height already set; the flag stops it from creating
		// the plugin, since the constructor initializes the plugin below with pluginData.
		inConstructor = true;
		readResolve();
		inConstructor = false;
		
		// A negative radius means the spec's default radius.
		if (radius < 0) {
			radius = spec.getDefaultRadius();
		}
		this.radius = radius;
		plugin = spec.getPlugin();
		
		if (name == null) {
			name = spec.getDefaultName();
		}
		
		setName(name);
		setCustomDescriptionId(spec.getCustomDescriptionId());
		
		if (spec.getInteractionImage() != null) {
			Sprite sprite = new Sprite(spec.getInteractionImage());
			setCustomInteractionDialogImageVisual(new InteractionDialogImageVisual(spec.getInteractionImage(), sprite.getWidth(), sprite.getHeight()));
		}
		
		cargo.initMothballedShips(factionId);
		
		// The first layer in the spec's order becomes firstLayer, the one the sprite is drawn on.
		layers = EnumSet.noneOf(CampaignEngineLayers.class);
		for (CampaignEngineLayers layer : spec.getLayers()) {
			if (firstLayer == null) {
				firstLayer = layer;
			}
			layers.add(layer);
		}
		
		for (String tag :spec.getTags()) {
			addTag(tag);
		}
		
		setFacing(90f);
		if (plugin != null) {
			plugin.init(this, pluginData);
		}
		
		// Entities whose spec has no positive detection range get no sensor profile, discovery
		// settings or detection modifier.
		if (spec.getDetectionRange() > 0) {
			setSensorProfile(1f);
			setDiscoverable(spec.isDiscoverable());
			if (spec.getDiscoveryXP() > 0) {
				setDiscoveryXP(spec.getDiscoveryXP());
			}
			float range = spec.getDetectionRange();
			getDetectedRangeMod().modifyFlat("gen", range);
		}
 	}
	
	public boolean isShowNameOnMap() {
		return spec.isShowNameOnMap();
	}
	public boolean isShowInCampaign() {
		return spec.isShowInCampaign();
	}
	public boolean isShowIconOnMap() {
		return spec.isShowIconOnMap();
	}
	
	public Sprite getSprite() {
		return sprite;
	}

	@Override
	protected Object readResolve() {
		super.readResolve();
		// The name list must match the one in writeReplace.
		FieldSerializer.restoreFields(this, CustomCampaignEntity.class, j1, new String[] {"width", "height", "radius", "sheetCellX", "sheetCellY", "type"});		
		spec = SpecStore.getSpec(CustomEntitySpec.class, type);
		
		// Cargo is null after a load when writeReplace dropped it for being empty.
		if (cargo == null) {
			cargo = new CargoData(false);
			cargo.initMothballedShips(getFaction().getId());
		}
		
		// On load only, the plugin follows the current spec: one is created and initialized with
		// null data if the spec names a plugin class, and a saved one is dropped if the spec no
		// longer names one.
		if (!inConstructor) {
			if (plugin == null && spec.getPluginClassName() != null) {
				plugin = spec.getPlugin();
				if (plugin != null) {
					plugin.init(this, null);
				}
			} else if (plugin != null && spec.getPluginClassName() == null) {
				plugin = null;
			}
		}
		
		// A missing description id is taken from the spec, and one is cleared when the spec has
		// none.
		if (getCustomDescriptionId() == null) {
			setCustomDescriptionId(spec.getCustomDescriptionId());
		} else if (spec.getCustomDescriptionId() == null) {
			setCustomDescriptionId(null);
		}
		
		// Negative width or height means the spec's sprite size.
		if (width < 0) {
			width = spec.getSpriteWidth();			
		}
		if (height < 0) {
			height = spec.getSpriteHeight();
		}
		
		if (spec.isInteractable()) {
			getIndicator().setColors(getFaction().getSpec().getBaseColor(),
					getFaction().getSpec().getBgColor(), 
					getFaction().getSpec().getTextColor());
		}
		
		if (spec.getSpriteName() != null) {
			sprite = new Sprite(spec.getSpriteName());
			sprite.setSize(width, height);
			shadowMask = new Sprite("graphics/fx/ship_shadow_mask.png");
			shadowMask.setSize(width * 1.7f, height * 1.7f);
		} else if (spec.getSheetName() != null) {
			// Cell counts come from the sprite size, for example a 256 by 128 sheet with 64-pixel
			// cells gives 4 by 2 cells. Unless sheetCellX or sheetCellY pins it, each run of
			// readResolve picks a new random cell.
			sprite = new Sprite(spec.getSheetName());
			
			float w = sprite.getWidth();
			float h = sprite.getHeight();
			int cellsX = (int) (w / spec.getSheetCellSize());
			int cellsY = (int) (h / spec.getSheetCellSize());
			float x = (int) (Math.random() * cellsX);
			float y = (int) (Math.random() * cellsY);
			
			if (sheetCellX >= 0) x = sheetCellX;
			if (sheetCellY >= 0) y = sheetCellY;
			
			// Texture offsets and extents are per-cell fractions of the texture's own size,
			// divided by the cell counts found above.
			float cellWidth = sprite.getTexture().getWidth() / cellsX;
			float cellHeight = sprite.getTexture().getHeight() / cellsY;
			sprite.setTexX(x * cellWidth);
			sprite.setTexY(y * cellHeight);
			sprite.setTexWidth(cellWidth);
			sprite.setTexHeight(cellHeight);
			sprite.setSize(width, height);
			
			shadowMask = new Sprite("graphics/fx/ship_shadow_mask.png");
			shadowMask.setSize(width * 1.7f, height * 1.7f);
		} else {
			sprite = null;
			shadowMask = null;
		}
		
		return this;
	}
	
	@Override
	protected Object writeReplace() {
		super.writeReplace();
		// Empty cargo is not stored; readResolve recreates it with mothballed ships for the
		// faction.
		j1 = FieldSerializer.storeFields(this, CustomCampaignEntity.class, new String[] {"width", "height", "radius", "sheetCellX", "sheetCellY", "type"});
		
		if (cargo != null && cargo.isEmpty()) { 
			cargo = null;
		}
		return this;
	}
	
	public CustomEntitySpec getSpec() {
		return spec;
	}

	@Override
	public CustomEntitySpecAPI getCustomEntitySpec() {
		return spec;
	}
	
	@Override
	public boolean isRenderCircleIndicator() {
		return spec.isRenderCircleIndicator();
	}

	@Override
	public boolean isRenderCircleIndicatorSelectionFlash() {
		return spec.isRenderCircleIndicatorSelectionFlash();
	}
	
	public String getIconSpriteName() {
		return spec.getIconName();
	}

	@Override
	public CargoData getCargo() {
		return cargo;
	}
	
	@Override
	public String getFullName() {
		return super.getFullName();
	}

	@Override
	public void advance(float amount) {
		super.advance(amount);

		if (plugin != null) {
			plugin.advance(amount);
		}
		
		// Only a fleet that is not alive is advanced here. It is moved to this entity's location,
		// unhidden with its faders forced in, advanced along with its orbit, then returned to its
		// own location and hidden state.
		if (fleetForVisual != null && !fleetForVisual.isAlive()) {
			boolean wasHidden = fleetForVisual.isHidden();
			
			BaseLocation curr = fleetForVisual.getContainingLocation();
			fleetForVisual.setHidden(false);
			if (wasHidden) {
				fleetForVisual.getSensorFader().forceIn();
				fleetForVisual.getSensorContactFader().forceIn();
			}
			fleetForVisual.setContainingLocation(getContainingLocation());
			fleetForVisual.setLocation(getLocation().x, getLocation().y);
			fleetForVisual.setLightSource(lightSource);
			fleetForVisual.setLightColor(getLightColor());
			fleetForVisual.setFacing(getFacing());
			fleetForVisual.advance(amount);
			if (fleetForVisual.getOrbit() != null) {
				fleetForVisual.getOrbit().advance(amount);
			}
			fleetForVisual.setContainingLocation(curr);
			fleetForVisual.setHidden(wasHidden);
			if (wasHidden) {
				fleetForVisual.getSensorFader().forceOut();
				fleetForVisual.getSensorContactFader().forceOut();
			}			
		}
	}

	@Override
	public CustomCampaignEntityPlugin getCustomPlugin() {
		return plugin;
	}

	/**
	 * Selection size and radius are the same stored value.
	 */
	public float getSelectionSize() {
		return radius;
	}

	@Override
	public float getRadius() {
		return getSelectionSize();
	}
	
	public void setRadius(float r) {
		radius = r;
	}


	@Override
	public void render(CampaignEngineLayers layer, CombatViewport viewport) {
		if (!spec.isShowInCampaign()) return;
		
		
		// With a visual fleet, nothing else is drawn: the fleet appears only at composition-level
		// visibility, and the early return also skips the plugin render.
		if (fleetForVisual != null) {
			SectorEntityToken.VisibilityLevel vl = getVisibilityLevelToPlayerFleet();
			if (vl == SectorEntityToken.VisibilityLevel.COMPOSITION_DETAILS || 
				vl == SectorEntityToken.VisibilityLevel.COMPOSITION_AND_FACTION_DETAILS) {
				boolean wasHidden = fleetForVisual.isHidden();
				
				BaseLocation curr = fleetForVisual.getContainingLocation();
				fleetForVisual.setHidden(false);
				if (wasHidden) {
					fleetForVisual.getSensorFader().forceIn();
					fleetForVisual.getSensorContactFader().forceIn();
				}
				fleetForVisual.setContainingLocation(getContainingLocation());
				fleetForVisual.setLocation(getLocation().x, getLocation().y);
				fleetForVisual.setLightSource(lightSource);
				fleetForVisual.setLightColor(getLightColor());
				if (fleetForVisual.getFleetView() != null) {
					fleetForVisual.getFleetView().setLightSource(lightSource, getLightColor());
				}
				fleetForVisual.setFacing(getFacing());
				fleetForVisual.render(layer, viewport);
				fleetForVisual.setContainingLocation(curr);
				fleetForVisual.setHidden(wasHidden);
				if (wasHidden) {
					fleetForVisual.getSensorFader().forceOut();
					fleetForVisual.getSensorContactFader().forceOut();
				}
			}
			return;
		}

		
		// Viewport alpha, sensor fade and contact fade multiply, so any of them at zero hides the
		// entity and its plugin.
		float alpha = viewport.getAlphaMult() * getSensorFader().getBrightness() * getSensorContactFader().getBrightness();
		if (alpha <= 0) {
			return;
		}
			
		// The margin of max(width, height) + 100 keeps the sprite drawing while it is partly off
		// screen.
		if (viewport.isNearViewport(getLocation(), Math.max(width, height) + 100) &&
			firstLayer == layer &&
			sprite != null &&
			shadowMask != null) {
			if (lightSource != null && getLightColor() != null && spec.isUseLightColor()) {
				sprite.setColor(getLightColor());
			} else {
				sprite.setColor(Color.white);
			}
			sprite.setAngle(getFacing() - 90);
			Vector2f loc = getLocation();
			sprite.setNormalBlend();
			sprite.setAlphaMult(alpha);
			sprite.renderAtCenter(loc.x, loc.y);
			
			// The shadow pass builds a mask in the alpha channel. A square around the entity is
			// filled, the sprite writes its own alpha (ONE, ZERO), and the mask turned toward the
			// light scales that alpha (ZERO, SRC_ALPHA). Then, writing color only, the mask is
			// drawn again blended by destination alpha.
			if (lightSource != null && spec.isRenderShadow() && !lightSource.hasTag("ambient_ls")) {
				// 1.41 is about the square root of 2, so the square covers the mask at any angle:
				// a 100-wide sprite gives a 170 mask and a 239.7 square plus 1 unit of padding per
				// side.
				float size = shadowMask.getWidth() * 1.41f;
				float rotSize = size;

				// write to the alpha channel only
				GL11.glColorMask(false, false, false, true);
				
				GL11.glPushMatrix();
				GL11.glTranslatef(loc.x, loc.y, 0f);
				
				float pad = 1f;
				RectDraw.drawRect(-rotSize / 2 - pad, -rotSize / 2 - pad, rotSize + pad * 2, rotSize + pad * 2, RectDraw.fillType, 0f);
				
				GL11.glPopMatrix();

				
				sprite.setBlendFunc(GL11.GL_ONE, GL11.GL_ZERO);
				sprite.renderAtCenter(loc.x, loc.y);
				
				float shadowAngle = Utils.angleBetween(getLocation(), lightSource.getLocation());
				shadowMask.setAlphaMult(alpha);
				shadowMask.setAngle(shadowAngle);
				shadowMask.setBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_ALPHA);
				shadowMask.renderAtCenter(loc.x, loc.y);
				
				
				// un-mask
				GL11.glColorMask(true, true, true, false);
				shadowMask.setBlendFunc(GL11.GL_DST_ALPHA, GL11.GL_ONE_MINUS_DST_ALPHA);
				shadowMask.renderAtCenter(loc.x, loc.y);
			}
		}
		
		// The plugin draws on every layer it is called with, if within its own render range.
		if (plugin != null && viewport.isNearViewport(getLocation(), plugin.getRenderRange())) {
			plugin.render(layer, viewport);
		}
	}

	public void setLightSource(CampaignEntity lightSource) {
		this.lightSource = lightSource;
		super.lightSource = lightSource;
	}
	
	@Override
	public EnumSet<CampaignEngineLayers> getActiveLayers() {
		return layers;
	}

	/**
	 * Null or no layers leave the set empty and firstLayer null, so the sprite is not drawn; the
	 * containing location is told so it can update its layer lists.
	 */
	public void setActiveLayers(CampaignEngineLayers ... newLayers) {
		layers = EnumSet.noneOf(CampaignEngineLayers.class);
		firstLayer = null;
		if (newLayers != null) {
			for (CampaignEngineLayers layer : newLayers) {
				if (firstLayer == null) {
					firstLayer = layer;
				}
				layers.add(layer);
			}
		}
		BaseLocation loc = getContainingLocation();
		if (loc != null) {
			loc.renderingLayersUpdated(this);
		}
	}

	@Override
	public String getCustomEntityType() {
		return type;
	}
	
	public boolean isStar() {
		return false;
	}

	public CampaignFleetAPI getFleetForVisual() {
		return fleetForVisual;
	}

	/**
	 * The argument must be a CampaignFleet, or the cast throws ClassCastException.
	 */
	public void setFleetForVisual(CampaignFleetAPI fleetForVisual) {
		this.fleetForVisual = (CampaignFleet) fleetForVisual;
	}
}
