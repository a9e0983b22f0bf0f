/*
 * Holds one vertical section of the chart: its own ChartData, the TechInfo entries drawn in it,
 * and the top and bottom y coordinates it occupies. ChartController creates one Block per block
 * name, fills its data through calcData and sets its y range in calcBlockHeight. The two name
 * methods merge the names of all its TechInfo entries into one list.
 */
package elnenia.com.fxmobile.chart;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;

public class Block {
    private ChartData chartData;
    private String blockName;
    private List<TechInfo> techInfos;
    private double yMaxCoordinate;
    private double yMinCoordinate;

    /**
     * Each block gets its own ChartData bound to the activity. The empty list is usually replaced
     * through setTechInfos right after construction.
     */
    public Block(Activity activity, String blockName) {
        this.blockName = blockName;
        this.chartData = new ChartData();
        this.chartData.setActivity(activity);
        this.techInfos = new ArrayList<>();
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public ChartData getChartData() {
        return chartData;
    }

    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
    }

    public List<TechInfo> getTechInfos() {
        return techInfos;
    }

    public void setTechInfos(List<TechInfo> techInfos) {
        this.techInfos = techInfos;
    }

    public double getyMaxCoordinate() {
        return yMaxCoordinate;
    }

    public void setyMaxCoordinate(double yMaxCoordinate) {
        this.yMaxCoordinate = yMaxCoordinate;
    }

    public double getyMinCoordinate() {
        return yMinCoordinate;
    }

    public void setyMinCoordinate(double yMinCoordinate) {
        this.yMinCoordinate = yMinCoordinate;
    }

    /**
     * Returns null when techInfos is null, otherwise the union of every TechInfo's visible names
     * in first-seen order without duplicates; e.g. [ma5, ma25] and [ma25, ma75] give [ma5, ma25,
     * ma75].
     */
    public List<String> getVisibleNames() {
        if (techInfos == null) {
            return null;
        }

        List<String> visibleNameList = new ArrayList<>();

        for (TechInfo techInfo : techInfos) {
            for (String visibleName : techInfo.getVisibleNames()) {
                if (!visibleNameList.contains(visibleName)) {
                    visibleNameList.add(visibleName);
                }
            }
        }

        return visibleNameList;
    }

    /**
     * Same merge as getVisibleNames, but over each TechInfo's left-side names.
     */
    public List<String> getVisibleNamesLeft() {
        if (techInfos == null) {
            return null;
        }

        List<String> visibleNameList = new ArrayList<>();

        for (TechInfo techInfo : techInfos) {
            for (String visibleName : techInfo.getVisibleNamesLeft()) {
                if (!visibleNameList.contains(visibleName)) {
                    visibleNameList.add(visibleName);
                }
            }
        }

        return visibleNameList;
    }
}
