package com.fs.starfarer.campaign.ui.marketinfo;

import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.campaign.ui.CampaignUIBase;
import com.fs.starfarer.campaign.ui.ParentUI;
import com.fs.starfarer.ui.ButtonListener;

/**
 * One commodity of a market, the object it is made for, as a button; a click on it shows or hides
 * the breakdown of its flow. The row is made anew when the units available change.
 */
public class MarketCommodityPanel
        extends CampaignUIBase implements ButtonListener {
    /**
     * A mutable static shared by every instance of the panel.
     */
    public static boolean SHOW_EXTRA = false;
    private CommodityButton button;
    private CommodityOnMarketAPI commodity;
    private MarketAPI market;
    private CommodityItem item;
    private boolean extra;
    private int count;
    private boolean pending = false;

    /**
     * The breakdown shows from the start while SHOW_EXTRA is on.
     */
    public MarketCommodityPanel(ParentUI parentUI,
            Object object) {
        super(parentUI, object);
        commodity = (CommodityOnMarketAPI) object;
        market = commodity.getMarket();
        extra = SHOW_EXTRA;
        update();
    }

    private void update() {
        if (button != null) remove(button);
        count = commodity.getAvailable();
        item = new CommodityItem(commodity, extra);
        button = new CommodityButton(item, this);
        add(button).inBL(0, 0);
        setSize(item.getWidth(), item.getHeight());
        pending = false;
    }

    public void actionPerformed(Object source, Object button) {
        extra = !extra;
        pending = true;
    }

    @Override
    protected void advanceImpl(float amount) {
        if (commodity.getAvailable() != count) pending = true;
        if (pending) update();
        super.advanceImpl(amount);
    }
}
