/*
 * Runs the campaign end to end against a sector built from test data. It checks that building the
 * sector places the player's fleet in a system, and that reaching a jump point moves the fleet and
 * the current location to hyperspace. It checks that a hostile fleet touching the player leads to
 * one battle request to the UI, but not while either fleet is already in a battle. It checks that
 * lost ships leave the fleet and hull damage carries into later battles until repaired, and that
 * an accident report pauses the campaign until Escape closes it.
 */
package com.fs.starfarer.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.api.combat.BattleCreationContext;
import com.fs.starfarer.api.fleet.FleetGoal;
import com.fs.starfarer.api.input.InputEventClass;
import com.fs.starfarer.api.input.InputEventType;
import com.fs.starfarer.campaign.accidents.AccidentOutcome;
import com.fs.starfarer.campaign.accidents.AccidentRisk;
import com.fs.starfarer.campaign.comms.CommMessage;
import com.fs.starfarer.campaign.fleet.Battle;
import com.fs.starfarer.campaign.fleet.CampaignFleet;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.campaign.ui.CampaignUIImpl;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.title.mission.BattleMissionBuilder;
import com.fs.starfarer.ui.GridCellView;
import com.fs.starfarer.util.input.EventList;
import com.fs.starfarer.util.input.InputEventImpl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.lwjgl.input.Keyboard;

public class CampaignStateTest {

	@Test
	public void buildsTheSectorAndJumpsWhenThePlayerReachesAJumpPoint() throws Exception {
		CampaignTestData.newSector();
		CampaignEngine engine = CampaignState.buildSector(CampaignState.SECTOR_FILE);
		engine.setInNewGameAdvance(false);
		assertEquals(2, engine.getStarSystems().size());
		CampaignFleet player = engine.getPlayerFleet();
		assertSame(engine.getStarSystem("Corvus"), player.getContainingLocation());
		assertSame(engine.getCurrentLocation(), player.getContainingLocation());
		assertTrue(engine.getFaction("pirates").isAtBest(engine.getPlayerFaction(), RepLevel.HOSTILE));

		// The listener is installed before the engine is advanced, since the jump is expected to
		// happen during those advances.
		engine.setListener(new CampaignState());
		JumpPoint point = (JumpPoint) engine.getEntityById("corvus_jump_point");
		player.setLocation(point.getLocation().x, point.getLocation().y);
		player.setInteractionTarget(point);
		// Capped at 100 steps of 0.1, so a jump that never happens ends in failed assertions
		// rather than an endless loop.
		for (int i = 0; i < 100 && player.getContainingLocation() != engine.getHyperspace(); i++) {
			engine.advance(0.1f, new EventList());
		}
		assertSame(engine.getHyperspace(), engine.getCurrentLocation());
		assertSame(engine.getHyperspace(), player.getContainingLocation());
	}

	@Test
	public void reachingAHostileFleetAsksTheCampaignUIForOneBattleUnlessEitherFleetIsInABattle() throws Exception {
		CampaignUIImpl ui = CampaignTestData.shippedSectorWithUI();
		CampaignEngine engine = CampaignEngine.getInstance();
		engine.setListener(new CampaignState());
		CampaignFleet player = engine.getPlayerFleet();
		CampaignFleet pirates = (CampaignFleet) player.getContainingLocation().getFleets().get(0);
		assertEquals("Pirate Raiders", pirates.getName());
		// The pirates are placed 10 units from the player with the player as their target and no
		// AI, so nothing but the set target guides them.
		pirates.setLocation(player.getLocation().x + 10f, player.getLocation().y);
		pirates.setInteractionTarget(player);
		pirates.setAI(null);
		pirates.setNoEngaging(0f);
		player.setNoEngaging(0f);

		// Placing the pirates in a battle with Meridian's first fleet must suppress the battle
		// request on the next advance.
		engine.createBattle(pirates, engine.getStarSystem("Meridian").getFleets().get(0));
		engine.advance(0.1f, new EventList());
		assertNull(ui.takePendingBattle());

		// Once the battle is cleared, a single advance must produce the request with the player
		// and pirates as the two sides.
		pirates.setBattle(null);
		engine.advance(0.1f, new EventList());
		BattleCreationContext context = ui.takePendingBattle();
		assertSame(player, context.getPlayerFleet());
		assertSame(pirates, context.getOtherFleet());
		List<GridCellView> messages = ui.getMessageList().getChildrenNonCopy();
		// The newest message in the list is expected to be the engagement notice.
		CommMessage message = (CommMessage) messages.get(messages.size() - 1);
		assertEquals("Engaging Pirate Raiders.", message.getIntel().getSortString());
	}

	@Test
	public void aBattleIsFoughtWithBothFleetsAndItsLossesAndDamageStayWithTheFleetUntilRepaired() throws Exception {
		CampaignTestData.newSector();
		CampaignEngine engine = CampaignState.buildSector(CampaignState.SECTOR_FILE);
		CampaignFleet player = engine.getPlayerFleet();
		CampaignFleet pirates = (CampaignFleet) player.getContainingLocation().getFleets().get(0);
		BattleMissionBuilder battle = CampaignState.createBattle(new BattleCreationContext(player, FleetGoal.ATTACK, pirates, FleetGoal.ATTACK));
		battle.load();
		CombatEngine.getInstance().deployFleets();
		Map<FleetMember, Ship> ships = CampaignState.getDeployedShips(CombatEngine.getInstance());
		// Four ships are deployed across both fleets in all.
		assertEquals(4, ships.size());

		// One player ship becomes a hulk; the other is left at half hitpoints with one armour cell
		// stripped.
		FleetMember lost = player.getMembers().get(0), damaged = player.getMembers().get(1);
		ships.get(lost).setHulk(true);
		ships.get(damaged).setHitpoints(ships.get(damaged).getMaxHitpoints() / 2f);
		ships.get(damaged).getArmorGrid().getGrid()[0][0] = 0f;
		// The hulk is dropped and only the damaged member stays, with its hull fraction following
		// the half hitpoints.
		assertEquals(1, CampaignState.applyBattleResult(player, ships));
		assertEquals(Arrays.asList(damaged), player.getMembers());
		assertEquals(0.5f, damaged.getStatus().getHullFraction(), 0.01f);

		// Deploying again must bring the damaged ship in at the same half hull.
		CampaignState.createBattle(new BattleCreationContext(player, FleetGoal.ATTACK, pirates, FleetGoal.ATTACK)).load();
		CombatEngine.getInstance().deployFleets();
		Ship again = CampaignState.getDeployedShips(CombatEngine.getInstance()).get(damaged);
		assertEquals(0.5f, again.getHitpoints() / again.getMaxHitpoints(), 0.01f);
		// Advancing the repair tracker by one unit must raise the hull above half.
		damaged.getRepairTracker().advance(1f);
		assertTrue(damaged.getStatus().getHullFraction() > 0.5f);

		// The armour is restored while the hull is set back to half, to show that whole armour
		// does not erase the hull's damage when the ship is deployed.
		damaged.getStatus().repairFully();
		damaged.getStatus().setHullFraction(0.5f);
		CampaignState.createBattle(new BattleCreationContext(player, FleetGoal.ATTACK, pirates, FleetGoal.ATTACK)).load();
		CombatEngine.getInstance().deployFleets();
		again = CampaignState.getDeployedShips(CombatEngine.getInstance()).get(damaged);
		assertEquals("intact armour keeps the hull's damage", 0.5f, again.getHitpoints() / again.getMaxHitpoints(), 0.01f);
	}

	@Test
	public void anAccidentReportPausesTheCampaignUntilEscapeClosesIt() throws Exception {
		CampaignEngine engine = CampaignTestData.newSector();
		CampaignUIImpl ui = new CampaignUIImpl(1024f, 768f);
		ui.setEngine(engine);
		// A minor accident report must open a dialog and pause the engine.
		ui.showAccidentReport(new AccidentOutcome(AccidentRisk.Severity.MINOR, "Lost", "Lack of supplies", "Buy supplies"));
		assertTrue(ui.isShowingDialog());
		assertTrue(engine.isPaused());

		EventList events = new EventList();
		// An Escape key-down event passed through the UI's input handling must close the dialog
		// and resume the engine.
		events.add(new InputEventImpl(InputEventClass.KEYBOARD_EVENT, InputEventType.KEY_DOWN, 0, 0, Keyboard.KEY_ESCAPE, '\0'));
		ui.processInput(events);
		assertFalse(ui.isShowingDialog());
		assertFalse(engine.isPaused());
	}
}
