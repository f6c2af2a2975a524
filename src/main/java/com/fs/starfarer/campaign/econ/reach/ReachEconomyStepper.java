/*
 * Drives a ReachEconomy through a set number of update steps per month, advancing one task per
 * frame. In WAITING it watches the clock; a new month resets the step count, spaces the steps over
 * the remaining days and reports the previous month's last step and month end. Once enough time
 * has elapsed it enters DOING_TASKS, builds the same four-task sequence that ReachEconomy.nextStep
 * uses, and advances the first task each frame until the list is empty.
 */
package com.fs.starfarer.campaign.econ.reach;

import com.fs.profiler.Profiler;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.listeners.ListenerUtil;
import com.fs.starfarer.campaign.CampaignEngine;
import com.fs.starfarer.campaign.econ.Economy;
import com.fs.starfarer.campaign.econ.contract.ContractEconomy;
import com.fs.starfarer.campaign.econ.contract.iter.MultiFrameTask;
import com.fs.util.DoNotObfuscate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReachEconomyStepper  implements DoNotObfuscate {

	public enum State implements DoNotObfuscate {
		WAITING,
		DOING_TASKS
	}
	
	private ReachEconomy econ;
	private State state = State.WAITING;
	
	/**
	 * The month branch always resets this on the first frame, since prevMonth starts at -1.
	 */
	private float elapsed = 1000f;
	private float untilNext = 3f;
	
	protected List<MultiFrameTask> tasks = null;
	
	private int iterLeft = Economy.NUM_ITER_PER_MONTH;
	
	private int prevMonth = -1;
	
	public ReachEconomyStepper(ReachEconomy econ) {
		this.econ = econ;
	}

	public ReachEconomy getEconomy() {
		return econ;
	}

	public void setEcon(ReachEconomy econ) {
		this.econ = econ;
	}

	protected void doEndOfStepStuff(int iteration) {
		Global.getSector().reportEconomyTick(iteration);
		ListenerUtil.reportEconomyTick(iteration);
	}
	
	
	protected void doEndOfMonthStuff() {
		Global.getSector().reportEconomyMonthEnd();
		ListenerUtil.reportEconomyMonthEnd();
	}

	public void nextFrame(float amount) {
		elapsed += amount;
		
		ContractEconomy.DEBUG = false;
		if (state == State.WAITING) {

			int checkMonth = CampaignEngine.getInstance().getClock().getMonth();
			
			if (checkMonth != prevMonth) {
				prevMonth = checkMonth;

				iterLeft = Economy.NUM_ITER_PER_MONTH;
				
				// Steps are spread over the days left; with 4 steps on day 2 of a 30-day month,
				// untilNext is 7 and the first step comes at 3.5.
				untilNext = (getNumDaysInCurrentMonth() - CampaignEngine.getInstance().getClock().getDay()) / (0f + Economy.NUM_ITER_PER_MONTH);
				// first step of the month comes after half an interval
				elapsed = untilNext / 2f;
				
				// report the last step of the previous month
				doEndOfStepStuff(Economy.NUM_ITER_PER_MONTH - 1);
				doEndOfMonthStuff();
				
			}
		}
		
		if (state == State.WAITING) {
			Profiler.begin("Waiting");
			// iterLeft is decremented when a step starts, so steps beyond the month's count wait
			// for the next month.
			if (elapsed >= untilNext && iterLeft > 0) {
				iterLeft--;
				state = State.DOING_TASKS;
				tasks = null;
				elapsed = 0f;
			}
			Profiler.end();
		}
		
		if (state == State.DOING_TASKS) {
			if (tasks == null) {
				createTasks();
			}
			
			if (isDone()) {
				return;
			}
			
			Profiler.begin("Stepping economy");
			MultiFrameTask task = tasks.get(0);
			Profiler.begin("Task: " + task.getClass().getSimpleName());
			// Only the head task advances, so the tasks run one after another in creation order.
			task.advance(amount);
			Profiler.end();
			if (task.isDone()) {
				tasks.remove(0);
			}
			if (isDone()) {
				if (iterLeft > 0) {
					// With 4 steps, the first three report indices 0, 1 and 2; the last step has
					// iterLeft 0 and is reported as index 3 at the next month change.
					doEndOfStepStuff(Economy.NUM_ITER_PER_MONTH - iterLeft - 1);
				}
				state = State.WAITING;
			}
			Profiler.end();
		}
	}
	
	private float getNumDaysInCurrentMonth() {
		return CampaignEngine.getInstance().getClock().getCal().getActualMaximum(Calendar.DATE);
	}

	private void createTasks() {
		tasks = new ArrayList<MultiFrameTask>();
		
		// True only for the month's final step, because iterLeft was already decremented, so only
		// that step asks for a stockpile update.
		boolean forPrimary = iterLeft <= 0;
		MainWorkTask.EconWorkParams params = new MainWorkTask.EconWorkParams();
		params.withIncomeAndUpkeep = true;
		params.withStockpileUpdate = forPrimary;
		tasks.add(new MainWorkTask2(econ.getMarkets(), econ, params));
		tasks.add(new UpdateMarketsAgainTask((Economy) Global.getSector().getEconomy()));
		tasks.add(new ImmigrationTask(econ.getMarkets(), econ, false));
		tasks.add(new FinishEconomyUpdateTask((Economy) Global.getSector().getEconomy()));
	}

	public boolean isDone() {
		if (tasks == null || tasks.isEmpty()) return true;
		return false;
	}
}
