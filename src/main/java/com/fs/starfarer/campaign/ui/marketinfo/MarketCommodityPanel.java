package com.fs.starfarer.campaign.ui.marketinfo;

import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.campaign.ui.CampaignUIBase;
import com.fs.starfarer.campaign.ui.ParentUI;

public class MarketCommodityPanel
        extends CampaignUIBase {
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
     * All construction is passed to CampaignUIBase. pending starts false, and the other fields
     * keep their defaults.
     */
    public MarketCommodityPanel(ParentUI parentUI,
            Object object) {
        super(parentUI, object);
    }
}
