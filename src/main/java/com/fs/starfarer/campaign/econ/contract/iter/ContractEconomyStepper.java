/*
 * Spreads a round of contract-economy recalculation over many frames, so that no single frame does
 * all of it. nextFrame adds up frame time while WAITING. Once at least 1 unit has built up, it
 * switches to DOING_TASKS, and createTasks then fills a queue of MultiFrameTask objects. Each
 * frame advances only the head of the queue and removes it once it reports done. The state returns
 * to WAITING when the queue empties. The time gathered before a round is passed into that round's
 * contract tasks.
 */
package com.fs.starfarer.campaign.econ.contract.iter;

import com.fs.profiler.Profiler;
import com.fs.starfarer.campaign.econ.Economy;
import com.fs.starfarer.campaign.econ.contract.ContractEconomy;
import com.fs.starfarer.loading.CommoditySpec;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContractEconomyStepper implements DoNotObfuscate {

	protected List<MultiFrameTask> tasks = null;
	
	private ContractEconomy contractEconomy;
	/**
	 * Time accumulated since the last round began; starting at 1 makes the first nextFrame call
	 * start a round at once.
	 */
	private State state = State.WAITING;
		
	private float elapsed = 1f;
	private float timeForLastCalc = 1f;
	
	private int steps = 0;

	public ContractEconomyStepper(ContractEconomy contractEconomy) {
		this.contractEconomy = contractEconomy;
	}

	public ContractEconomy getContractEconomy() {
		return contractEconomy;
	}

	public void setContractEconomy(ContractEconomy contractEconomy) {
		this.contractEconomy = contractEconomy;
	}

	
	/**
	 * The switch into DOING_TASKS falls through in the same call, so the frame that ends waiting
	 * also builds the queue and advances its first task.
	 */
	public void nextFrame(float amount) {
		elapsed += amount;
		ContractEconomy.DEBUG = false;
		
		if (state == State.WAITING) {
			Profiler.beginSection("Waiting");
			if (elapsed >= 1f) {
				this.state = State.DOING_TASKS;	
				tasks = null;
				// The full wait, for example 1.3, is kept so that createTasks can scale contract
				// days by it.
				timeForLastCalc = elapsed;
				elapsed = 0f;
			}
			Profiler.endSection();
		}
		
		if (state == State.DOING_TASKS) {
			if (tasks == null) {
				// tasks is set to null whenever a round starts, so the queue is built once per
				// round, on its first frame.
				createTasks();
			}
			if (isDone()) return;
			
			Profiler.beginSection("Stepping economy");
			
			MultiFrameTask task = tasks.get(0);
			Profiler.beginSection("Task: " + task.getClass().getSimpleName());
			task.advance(amount);
			Profiler.endSection();
			if (task.isDone()) {
				tasks.remove(0);
			}
			if (tasks.isEmpty()) {
				this.state = State.WAITING;
			}
			
			Profiler.endSection();
		}
	}

	private void createTasks() {
		tasks = new ArrayList<MultiFrameTask>();
		tasks.add(new UpdateConnectionWeightsTask(contractEconomy.getEconomy()));
		
		tasks.add(new UpdateDemandMetConditionsStabilityPriceMult(contractEconomy));
		
		List<CommoditySpec> commodities = new ArrayList<CommoditySpec>();
		for (String id : (List<String>)contractEconomy.getEconomy().getAllCommodityIds()) {
			CommoditySpec spec = (CommoditySpec) contractEconomy.getEconomy().getCommoditySpec(id);
			if (!spec.isPrimary()) continue;
			if (spec.hasTag("nonecon")) continue;
			commodities.add(spec);
		}
		// process commodities in order of economy tier
		Collections.sort(commodities, new Comparator<CommoditySpec>() {
			public int compare(CommoditySpec o1, CommoditySpec o2) {
				// signum keeps fractional gaps: a difference of 0.4 gives 1, whereas a plain int
				// cast would give 0 and treat the tiers as equal.
				return (int) Math.signum(o1.getEconomyTier() - o2.getEconomyTier());
			}
		});
		
		float gameDaysElapsed = Math.max(timeForLastCalc, 1f);
		
		float newDaysPerStep = gameDaysElapsed / Economy.ECONOMY_INTERVAL_IN_GAME_DAYS;
		steps++;

		// Six tasks are queued per commodity, so n commodities give 2 + 6n + 1 tasks; for example,
		// 10 commodities give 63, which takes at least 63 frames.
		for (CommoditySpec com : commodities) {
			String demandClass = com.getDemandClass();
			tasks.add(new ReapplyConditionsTask(contractEconomy.getEconomy()));
			tasks.add(new UpdateOutpostRelatedDemandTask(contractEconomy, demandClass));
			tasks.add(new UpdateGreedTask(contractEconomy, demandClass));
			tasks.add(new UpdatePricesTask(contractEconomy.getEconomy(), demandClass));
			tasks.add(new PrepStockpilesTask(contractEconomy, demandClass));
			tasks.add(new ContractsAndBidsTask(contractEconomy, demandClass, newDaysPerStep));
		}
		
		tasks.add(new UpdateDemandMetConditionsStabilityPriceMult(contractEconomy));
		contractEconomy.getTempData().clear();
	}

	/**
	 * Reports true only between the end of a round and the next one; it is false before the first
	 * queue exists.
	 */
	public boolean isDone() {
		if (tasks != null && tasks.isEmpty()) return true;
		return false;
	}

	public static enum State implements DoNotObfuscate {
		WAITING, // accumulating time until the next round of tasks is due
		DOING_TASKS // advancing the queued multi-frame tasks, one task per frame
	}
}
