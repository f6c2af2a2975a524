/*
 * Before each test, builds a small sector with one star system "Foo" and a one-frigate player
 * fleet. The tests then check CampaignEngine's frame step: the clock and every-frame scripts,
 * listeners with a day timeout, rule token replacement and rule matching, the arrival handling of
 * a fleet that jumps in, the choice of discovery plugin, and entity lookup. Each test gets a fresh
 * engine from CampaignTestData.newSector, so no state carries over between tests.
 */
package com.fs.starfarer.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.EveryFrameScript;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.CampaignEventListener;
import com.fs.starfarer.api.campaign.JumpPointAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.listeners.DiscoverEntityPlugin;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.campaign.rules.RuleTokenReplacementGeneratorPlugin;
import com.fs.starfarer.api.fleet.FleetMemberType;
import com.fs.starfarer.api.impl.campaign.DiscoverEntityPluginImpl;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.rules.Memory;
import com.fs.starfarer.campaign.rules.Rules;
import com.fs.starfarer.util.input.EventList;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class CampaignEngineTest {

	private CampaignEngine engine;

	@Before
	public void setUp() throws Exception {
		engine = CampaignTestData.newSector();
		StarSystem system = (StarSystem) engine.createStarSystem("Foo");
		// initStar gives the star the id "foo", which the lookup test finds by id.
		system.initStar("foo", "star_yellow", 500f, 0f, 0f, 300f);
		engine.setCurrentLocation(system);
		CampaignTestData.addPlayerFleet(engine, system);
	}

	/**
	 * Asks to be removed once it has run three times; runWhilePaused returning false keeps it out
	 * of paused frames.
	 */
	private static class CountingScript implements EveryFrameScript {
		int calls = 0;
		public boolean isDone() {
			return calls >= 3;
		}
		public boolean runWhilePaused() {
			return false;
		}
		public void advance(float amount) {
			calls++;
		}
	}

	@Test
	public void advanceRunsTheClockAndScriptsUntilDone() {
		CountingScript script = new CountingScript();
		engine.addScript(script);
		long start = engine.getClock().getTimestamp();
		for (int i = 0; i < 5; i++) engine.advance(1f, new EventList());
		// Five frames of 1 second are 0.5 days at 10 seconds per day.
		assertEquals(0.5f, engine.getClock().getElapsedDaysSince(start), 1e-3f);
		// The count stops at 3 because isDone turns true and the engine drops the script, which
		// the next assert confirms.
		assertEquals(3, script.calls);
		assertFalse(engine.getScripts().contains(script));
		// While paused, a further 1-second frame leaves the clock at 0.5 days.
		engine.setPaused(true);
		engine.advance(1f, new EventList());
		assertEquals(0.5f, engine.getClock().getElapsedDaysSince(start), 1e-3f);
	}

	@Test
	public void listenerWithTimeoutStopsHearingAfterItsDays() {
		final List<Integer> ticks = new ArrayList<Integer>();
		// The proxy records economy ticks and answers hashCode and equals itself, so identity
		// comparisons of the listener work; every other call returns null.
		CampaignEventListener listener = (CampaignEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {CampaignEventListener.class}, (proxy, method, args) -> {
					if (method.getName().equals("reportEconomyTick")) ticks.add((Integer) args[0]);
					if (method.getName().equals("hashCode")) return 1;
					if (method.getName().equals("equals")) return proxy == args[0];
					return null;
				});
		// The timeout is 2 days; the 21 one-second frames below make 2.1 days, so the later tick
		// is not delivered.
		engine.addListenerWithTimeout(listener, 2f);
		engine.reportEconomyTick(41);
		for (int i = 0; i < 21; i++) engine.advance(1f, new EventList());
		engine.reportEconomyTick(42);
		assertTrue(ticks.contains(41));
		assertFalse(ticks.contains(42));
	}

	@Test
	public void tokenReplacementIsLiteral() {
		// One key is a prefix of another, and one value contains a dollar sign.
		engine.getRules().addTokenReplacementGenerator(new RuleTokenReplacementGeneratorPlugin() {
			public java.util.Map<String, String> getTokenReplacements(String ruleId, SectorEntityToken entity, java.util.Map memory) {
				java.util.Map<String, String> map = new java.util.HashMap<String, String>();
				map.put("$name", "Bob");
				map.put("$nameFull", "Bob Smith");
				map.put("$price", "$5");
				return map;
			}
		});
		// The result shows that $nameFull is replaced whole rather than as $name plus "Full", and
		// that "$5" is inserted as written rather than read as a pattern reference.
		assertEquals("Hi Bob Smith/Bob, $5", engine.getRules().performTokenReplacement(null, "Hi $nameFull/$name, $price", null, null));
	}

	@Test
	public void rulesAnswerFromTheShippedRuleSet() {
		Memory local = new Memory();
		Map<String, MemoryAPI> memory = new HashMap<String, MemoryAPI>();
		memory.put("local", local);
		// the shipped set's greeting, then with the relay's tag the relay's greeting, which scores higher
		List<Rules.Rule> set = Rules.getRuleSet("rules");
		assertSame(set.get(0), engine.getRules().getBestMatching("rules", "OpenInteractionDialog", null, memory));
		local.set("$tag:comm_relay", true);
		assertSame(set.get(1), engine.getRules().getBestMatching("rules", "OpenInteractionDialog", null, memory));
		// A trigger that no rule has yields null, not a fallback rule.
		assertNull(engine.getRules().getBestMatching("rules", "NoSuchTrigger", null, memory));
	}

	@Test
	public void anAIFleetJumpingInKeepsTheArrivalBuffWhileItsArrivalAIRuns() {
		StarSystem system = (StarSystem) engine.getCurrentLocation();
		// The jump point serves both as the spawn point and as the jump destination.
		JumpPointAPI point = Global.getFactory().createJumpPoint("jp", "Jump-point");
		system.addEntity(point);
		CampaignFleet fleet = (CampaignFleet) engine.createEmptyFleet("hegemony", "Relief", false);
		FleetMember member = new FleetMember(0, "kestrel_Standard", FleetMemberType.SHIP);
		fleet.addFleetMember(member);
		system.spawnFleet(point, 0f, 0f, fleet);
		engine.reportFleetJumped(fleet, null, new JumpPointAPI.JumpDestination(point, "Foo"));
		engine.advance(0.1f, new EventList());
		// One 0.1-second frame is enough for the engine to give the fleet an ArrivalAI script and
		// a CircularFleetOrbit.
		assertTrue(fleet.hasScriptOfClass(ArrivalAI.class));
		assertTrue(fleet.getOrbit() instanceof CircularFleetOrbit);
		for (int i = 0; i < 4; i++) engine.advance(1f, new EventList());
		// Four seconds later the buff is still on the member while ArrivalAI remains attached.
		assertTrue(member.getBuffManager().getBuff("Knight_arrivalFBA") != null);
		// With ArrivalAI removed by hand, the buff lapses within three 1-second frames.
		fleet.removeScriptsOfClass(ArrivalAI.class);
		for (int i = 0; i < 3; i++) engine.advance(1f, new EventList());
		assertNull(member.getBuffManager().getBuff("Knight_arrivalFBA"));
	}

	@Test
	public void theDiscoveryPluginWithTheHighestPriorityDiscoversAnEntityOnce() {
		SectorEntityToken probe = engine.getCurrentLocation().addCustomEntity("probe", "Probe", "comm_relay", null);
		probe.setDiscoverable(true);
		// For this entity, the highest-priority DiscoverEntityPlugin is the shipped
		// DiscoverEntityPluginImpl.
		DiscoverEntityPlugin plugin = engine.getGenericPlugins().pickPlugin(DiscoverEntityPlugin.class, probe);
		assertTrue(plugin instanceof DiscoverEntityPluginImpl);
		plugin.discoverEntity(probe);
		// Discovering clears the discoverable flag, so the entity is discovered only once.
		assertFalse(probe.isDiscoverable());
		// This proxy reports priority -1 and returns null from every other method, so it never
		// outranks the plugin already found.
		DiscoverEntityPlugin refusing = (DiscoverEntityPlugin) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {DiscoverEntityPlugin.class}, (proxy, method, args) -> method.getName().equals("getHandlingPriority") ? -1 : null);
		((GenericPluginManager) engine.getGenericPlugins()).addPlugin(refusing, true);
		assertSame(plugin, engine.getGenericPlugins().pickPlugin(DiscoverEntityPlugin.class, probe));
	}

	@Test
	public void lookupsFindEntitiesButNotPlainTokens() {
		assertEquals("foo", engine.getEntityById("foo").getId());
		// A bare token from createToken has an id, but getEntityById does not return it, even
		// after addEntity.
		SectorEntityToken token = engine.getCurrentLocation().createToken(10, 10);
		engine.getCurrentLocation().addEntity(token);
		assertNull(engine.getEntityById(token.getId()));
		// Factions come from the loaded data, so "pirates" exists without this test creating it.
		assertTrue(engine.getFaction("pirates") != null);
	}
}
