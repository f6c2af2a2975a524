/*
 * Fills an expandable tooltip in reading order: a table of industry limits by colony size, notes
 * on the limit, then a list of what counts against it on this market. The list is built from a
 * sorted copy of the market's visible industries and then from the construction queue. A shared
 * pad and listedAny flag carry across both loops, so the spacing and the "None" fallback cover the
 * whole list.
 */
package com.fs.starfarer.campaign.ui.marketinfo;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.campaign.econ.Industry;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.impl.campaign.econ.impl.ConstructionQueue;
import com.fs.starfarer.api.impl.campaign.econ.impl.PopulationAndInfrastructure;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.ui.impl.StandardTooltipV2Expandable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Tooltip showing the industry limit for each colony size, then the market's industries, the
 * entries upgrading into industries, and the queued industries.
 */
class IndustryLimitTooltip extends StandardTooltipV2Expandable
{
    private final MarketAPI market;
    
    IndustryLimitTooltip(final float width, final boolean expanded, final MarketAPI market) {
        super(width, expanded);
        this.market = market;
    }
    
    @Override
    public void createImpl(final boolean expanded) {
        this.addPara("Maximum number of industries, based on the size of a colony.", 0.0f);
        // The table takes the market's faction for its styling and has two columns, each 100 wide.
        this.beginTable(this.market.getFaction(), 20.0f, "Colony size", 100.0f, "Industries", 100.0f);
        // Table rows cover colony sizes 3 through 10 inclusive.
        for (int i = 3; i <= 10; ++i) {
            // Each row pairs a size with PopulationAndInfrastructure.getMaxIndustries for that
            // size, and both cells use the highlight colour.
            this.addRow(Misc.getHighlightColor(), "" + i, Misc.getHighlightColor(), "" + PopulationAndInfrastructure.getMaxIndustries(i));
        }
        this.addTable("", 0, 10.0f);
        this.addPara("Structures such as spaceports or orbital stations do not count against this limit. Colonies that have decreased in size after building their industries may exceed this limit.", 20.0f);
        // The %s is replaced by the market name, drawn in the faction's base UI colour.
        this.addPara("Industries on %s:", 10.0f, this.market.getFaction().getBaseUIColor(), this.market.getName());
        // Works on a copy, so removing hidden entries leaves the market's own list unchanged.
        final List<Industry> list = new ArrayList<Industry>(this.market.getIndustries());
        final Iterator<Industry> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isHidden()) {
                iterator.remove();
            }
        }
        // Entries that match on both the structure flag and the special flag are ordered by
        // current name.
        Collections.sort(list, new Comparator<Industry>() {
            @Override
            public int compare(final Industry first, final Industry second) {
                // Hidden entries were removed above, so isHidden is false here and only the
                // structure tag decides.
                final boolean firstIsStructure = first.getSpec().hasTag("structure") || first.isHidden();
                final boolean secondIsStructure = second.getSpec().hasTag("structure") || second.isHidden();
                final boolean firstIsSpecial = first.getSpec().isSpecialBuild() || first.isDisrupted();
                final boolean secondIsSpecial = second.getSpec().isSpecialBuild() || second.isDisrupted();
                // Structures sort after industries, and special builds after the rest.
                if (firstIsStructure != secondIsStructure) {
                    return firstIsStructure ? 1 : -1;
                }
                if (firstIsSpecial != secondIsSpecial) {
                    return firstIsSpecial ? 1 : -1;
                }
                return first.getCurrentName().compareTo(second.getCurrentName());
            }
        });
        // Every listed line is indented by these four spaces, "None" included.
        final String prefix = "    ";
        boolean listedAny = false;
        // The first listed entry gets 5 padding, and every later one gets 3.
        float pad = 5.0f;
        for (final Industry industry : list) {
            // Entries that are industries themselves are listed by name; everything else falls to
            // the upgrade check below.
            if (industry.isIndustry()) {
                this.addPara(prefix + industry.getCurrentName(), pad);
                listedAny = true;
                pad = 3.0f;
            }
            else {
                // A non-industry is listed only while it is upgrading into something that is an
                // industry. The upgrade is instantiated just to check this and to get its name.
                if (!industry.isUpgrading()) {
                    continue;
                }
                String upgradeId;
                if ((upgradeId = industry.getSpec().getUpgrade()) == null) {
                    continue;
                }
                final Industry upgraded;
                // The instance serves only for the isIndustry check and for its current name.
                if (!(upgraded = this.market.instantiateIndustry(upgradeId)).isIndustry()) {
                    continue;
                }
                // An upgrading entry reads as its own current name, followed by the upgrade's name
                // in parentheses.
                this.addPara(prefix + industry.getCurrentName() + " (upgrading to " + upgraded.getCurrentName() + ")", pad);
                listedAny = true;
                pad = 3.0f;
            }
        }
        // Queued entries come after every existing one, whatever the sort order above, and they
        // continue the running pad.
        for (final ConstructionQueue.ConstructionQueueItem item : this.market.getConstructionQueue().getItems()) {
            // Queued items are listed only when their spec carries the "industry" tag, and each
            // one is instantiated for its display name.
            if (!Global.getSettings().getIndustrySpec(item.id).hasTag("industry")) {
                continue;
            }
            final Industry queued = this.market.instantiateIndustry(item.id);
            this.addPara(prefix + queued.getCurrentName() + " (queued)", pad);
            listedAny = true;
            pad = 3.0f;
        }
        // "None" appears only when nothing was listed from the industries, upgrades or queue.
        if (!listedAny) {
            // With nothing listed, "None" takes the first-entry pad of 5.
            this.addPara(prefix + "None", pad);
        }
    }
}
