/*
 * Turns a chart's technical-indicator settings into drawing blocks. Each indicator gets a target
 * block, a graph type and style, line colours, the input columns it reads, the output columns it
 * shows and their labels, and is then grouped by block name. initBlockTech picks one of two setup
 * paths by whether the settings are time-based. The time path first adds a candlestick price entry
 * and then handles each indicator by its name; the other path handles only the special chart
 * kinds. Both paths feed addTechInfo, which keeps the block-to-entries map and the ordered block
 * list in step. State builds up across calls until clearBlockInfos empties both collections, and
 * getVisibleNamesByBlName reads the result back per block.
 */
package elnenia.com.fxmobile.chart.dataManager;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the setup result for one chart: initBlockTech fills it and the getters read it. Nothing in
 * this class removes a single entry, so a new configuration needs clearBlockInfos first or the
 * earlier entries stay.
 */
public class TechInfoManager {

    /**
     * Maps a block name to the entries drawn in that block, in the order they were added. On the
     * time path the price block gets the candlestick entry first, then overlays such as moving
     * averages. A HashMap gives no defined key order, so use blockList whenever block order
     * matters.
     */
    private final Map<String, List<TechInfo>> blockInfos = new HashMap();
    /**
     * Holds the distinct block names in the order each first received an entry. Within this class
     * only addTechInfo and clearBlockInfos change this list or blockInfos, and they keep its names
     * matching the map's keys.
     */
    private final List<String> blockList = new ArrayList<String>();

    public TechInfoManager() {
    }

    /**
     * Returns the live map, not a copy, so a caller that changes it changes this manager's state
     * and can break its match with getBlockList.
     */
    public Map<String, List<TechInfo>> getBlockInfos() {
        return blockInfos;
    }

    /**
     * Returns the live list in first-add order. For example, on the time path, settings listing
     * RSI, then SMA, then MACD give block_name_price, block_name_rsi, block_name_macd, because SMA
     * joins the price block that already exists.
     */
    public List<String> getBlockList() {
        return blockList;
    }

    /**
     * Empties both collections together so blockList never names a block that blockInfos lacks;
     * initBlockTech only appends, so call this first when the settings change.
     */
    public void clearBlockInfos() {
        blockInfos.clear();
        blockList.clear();
    }


    /**
     * Appends techInfo to the named block and registers the block name on its first use. Adding
     * the same entry twice leaves it in the block's list twice.
     */
    private void addTechInfo(String blockName, TechInfo techInfo) {
        // Builds a fresh list holding the old entries followed by the new one and puts it in place
        // of the old list. Earlier entries therefore stay ahead, and a list reference taken
        // earlier from getBlockInfos does not see this addition.
        List<TechInfo> blInfos = new ArrayList<TechInfo>();
        if (blockInfos.containsKey(blockName)) {
            blInfos.addAll(blockInfos.get(blockName));
        }
        blInfos.add(techInfo);
        blockInfos.put(blockName, blInfos);
        // The linear search keeps each name once, so a second entry for block_name_price leaves
        // blockList unchanged.
        if (!blockList.contains(blockName)) {
            blockList.add(blockName);
        }
    }

    /**
     * Does nothing for null settings; otherwise it routes to the time-based or the non-time setup.
     * It never clears first, so two calls on the time path without clearBlockInfos leave two
     * candlestick entries in the price block.
     */
    public void initBlockTech(TechSettingInfo settingInfo) {

        if (settingInfo == null) return;

        // A false isTimeTech selects the chart kinds handled in initNoTimeTech (PF, SINNE, KAGI,
        // RW), which get no candlestick price block.
        if (!settingInfo.isTimeTech()) {
            this.initNoTimeTech(settingInfo);
        } else {
            this.initTimeTech(settingInfo);
        }
    }

    /**
     * Adds the price candle first, then configures each indicator in the order the settings list
     * them. The TechInfo objects returned by getTechInfos() are changed in place, and those same
     * objects are stored, so later changes to them show in the blocks. A name that matches no
     * branch is skipped and gets no entry, as is a Trade-only indicator when the side is not
     * Trade. In most branches the display names are the labels for the visible names at the same
     * position, so edit both arrays together.
     */
    private void initTimeTech(TechSettingInfo settingInfo) {

        //価格情報のブロックを追加
        this.addBasicPriceInfo(settingInfo.getChartType());

        //テクニカル情報のブロックを追加
        for (TechInfo techInfo : settingInfo.getTechInfos()) {

            // Moving averages (SMA here, EMA and WMA below) overlay the candles in
            // block_name_price and read only close. Their three sub parameters are coloured by
            // position for the short, middle and long terms shown in the labels.
            if ("tech_name_sma".equals(techInfo.getTechName())) {
                //SMA
                techInfo.setBlockName("block_name_price");
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_sma_1");
                // The null checks let the settings omit any of the three lines; a line that is
                // absent is simply left uncoloured here.
                if (techParam != null)
                    techParam.setColor(Color.rgb(0, 255, 0));

                techParam = techInfo.getSubTechParam("sub_tech_name_sma_2");
                if (techParam != null)
                    techParam.setColor(Color.rgb(255, 127, 0));

                techParam = techInfo.getSubTechParam("sub_tech_name_sma_3");
                if (techParam != null)
                    techParam.setColor(Color.rgb(255, 0, 255));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"close"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_sma_1",
                        "data_name_sma_2",
                        "data_name_sma_3"
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{
                        "SMA短期",
                        "SMA中期",
                        "SMA長期",
                });
                // Adds to the existing price block, so blockList does not grow and the SMA lines
                // draw over the candles.
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_ema".equals(techInfo.getTechName())) {
                //EMA
                techInfo.setBlockName("block_name_price");
                // EMA mirrors the SMA branch with the same three colours in the same order, so the
                // short, middle and long terms look alike across both averages.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_ema_1");
                if (techParam != null)
                    techParam.setColor(Color.rgb(0, 255, 0));

                techParam = techInfo.getSubTechParam("sub_tech_name_ema_2");
                if (techParam != null)
                    techParam.setColor(Color.rgb(255, 127, 0));

                techParam = techInfo.getSubTechParam("sub_tech_name_ema_3");
                if (techParam != null)
                    techParam.setColor(Color.rgb(255, 0, 255));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"close"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_ema_1",
                        "data_name_ema_2",
                        "data_name_ema_3"
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{
                        "EMA短期",
                        "EMA中期",
                        "EMA長期",
                });
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_wma".equals(techInfo.getTechName())) {
                //WMA
                techInfo.setBlockName("block_name_price");
                // WMA follows the same pattern again. Keep the sub parameter names, visible names
                // and labels aligned by index when editing any one of them.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_wma_1");
                if (techParam != null) techParam.setColor(Color.rgb(0, 255, 0));
                techParam = techInfo.getSubTechParam("sub_tech_name_wma_2");
                if (techParam != null) techParam.setColor(Color.rgb(255, 127, 0));
                techParam = techInfo.getSubTechParam("sub_tech_name_wma_3");
                if (techParam != null) techParam.setColor(Color.rgb(255, 0, 255));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"close"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_wma_1",
                        "data_name_wma_2",
                        "data_name_wma_3"
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{
                        "WMA短期",
                        "WMA中期",
                        "WMA長期",
                });
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_maer".equals(techInfo.getTechName())) {
                //MAER
                techInfo.setBlockName("block_name_maer");
                // MAER gets a block of its own, so unlike the moving averages it adds a new name
                // to blockList on first use. It has one line, one visible column and one label.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_maer");
                if (techParam != null) techParam.setColor(Color.rgb(255, 20, 20));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"close"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_maer",
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{
                        "MAER",
                });
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_dmi".equals(techInfo.getTechName())) {
                //DMI
                techInfo.setBlockName("block_name_dmi");
                // DMI reads close, high and low and shows three lines in its own block. The +DI,
                // -DI and ADX colours are set in the same order as the visible columns and labels.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_plus_di");
                if (techParam != null) techParam.setColor(Color.rgb(0, 0, 255));
                techParam = techInfo.getSubTechParam("sub_tech_name_minus_di");
                if (techParam != null) techParam.setColor(Color.rgb(255, 0, 0));
                techParam = techInfo.getSubTechParam("sub_tech_name_adx");
                if (techParam != null) techParam.setColor(Color.rgb(0, 255, 0));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{
                        "close",
                        "high",
                        "low",
                });
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_plus_di",
                        "data_name_minus_di",
                        "data_name_minus_adx"
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{
                        "+DI",
                        "-DI",
                        "ADX",
                });
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_macd".equals(techInfo.getTechName())) {
                //MACD
                techInfo.setBlockName("block_name_macd");
                // MACD shows two lines, the main line and its signal, both computed from close in
                // a separate block.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_macd");
                if (techParam != null) techParam.setColor(Color.rgb(255, 0, 0));
                techParam = techInfo.getSubTechParam("sub_tech_name_macd_signal");
                if (techParam != null) techParam.setColor(Color.rgb(255, 100, 150));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"close"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_macd",
                        "data_name_macd_signal"
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{
                        "MACD",
                        "MACDｼｸﾞﾅﾙ",
                });
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_psychological".equals(techInfo.getTechName())) {
                //ｻｲｺﾛｼﾞｶﾙ
                techInfo.setBlockName("block_name_psychologital");
                // Psychological gets one close-based line in a separate block, under the block
                // name exactly as written here.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_psychological");
                if (techParam != null) techParam.setColor(Color.rgb(255, 128, 0));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"close"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_psychological",
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{
                        "ｻｲｺﾛｼﾞｶﾙ",
                });
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_rsi".equals(techInfo.getTechName())) {
                //RSI
                techInfo.setBlockName("block_name_rsi");
                // RSI gets one close-based line in a block of its own.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_rsi");
                if (techParam != null) techParam.setColor(Color.rgb(0, 255, 127));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"close"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_rsi",
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{
                        "RSI",
                });
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_rci".equals(techInfo.getTechName())) {
                //RCI
                techInfo.setBlockName("block_name_rci");
                // RCI gets one close-based line in a block of its own, coloured differently from
                // RSI.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_rci");
                if (techParam != null) techParam.setColor(Color.rgb(0, 128, 255));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"close"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_rci",
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{
                        "RCI",
                });
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_stochastics".equals(techInfo.getTechName())) {
                //ｽﾄｷｬｽﾃｨｸｽ(ﾌｧｽﾄ)
                techInfo.setBlockName("block_name_stochastics");
                // Fast stochastics reads close, high and low for its %K and %D lines in its own
                // block.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_stochastics_k");
                if (techParam != null) techParam.setColor(Color.rgb(0, 128, 128));
                techParam = techInfo.getSubTechParam("sub_tech_name_stochastics_d");
                if (techParam != null) techParam.setColor(Color.rgb(253, 251, 12));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{
                        "close",
                        "high",
                        "low",
                });
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_stochastics_k",
                        "data_name_stochastics_d",
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{
                        "STC%K",
                        "STC%D",
                });
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_stochastics_slow".equals(techInfo.getTechName())) {
                //ｽﾄｷｬｽﾃｨｸｽ(ｽﾛｰ)
                techInfo.setBlockName("block_name_stochastics_slow");
                // Slow stochastics reuses the sub parameter name sub_tech_name_stochastics_d, but
                // here it is coloured as the first line. Its block is separate from the fast one,
                // so both can appear at once when the settings list both.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_stochastics_d");
                if (techParam != null) techParam.setColor(Color.rgb(0, 128, 128));
                techParam = techInfo.getSubTechParam("sub_tech_name_stochastics_sd");
                if (techParam != null) techParam.setColor(Color.rgb(253, 251, 12));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{
                        "close",
                        "high",
                        "low",
                });
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_stochastics_d",
                        "data_name_stochastics_sd",
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{
                        "STC%D",
                        "SLOW%D",
                });
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_ichimoku".equals(techInfo.getTechName())) {
                //一目均衡表
                techInfo.setBlockName("block_name_price");
                // Ichimoku overlays five lines on the price block. Colours, visible names and
                // labels all follow the same order: convert, reference, senkou span 1, senkou span
                // 2, chikou span.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                //ICHIMOKU
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_ichimoku_convert");
                if (techParam != null) techParam.setColor(Color.rgb(191, 255, 0));
                techParam = techInfo.getSubTechParam("sub_tech_name_ichimoku_reference");
                if (techParam != null) techParam.setColor(Color.rgb(255, 69, 0));
                techParam = techInfo.getSubTechParam("sub_tech_name_ichimoku_senkou_span_1");
                if (techParam != null) techParam.setColor(Color.rgb(255, 0, 255));
                techParam = techInfo.getSubTechParam("sub_tech_name_ichimoku_senkou_span_2");
                if (techParam != null) techParam.setColor(Color.rgb(255, 165, 255));
                techParam = techInfo.getSubTechParam("sub_tech_name_ichimoku_chikou_span");
                if (techParam != null) techParam.setColor(Color.rgb(255, 193, 193));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{
                        "close",
                        "high",
                        "low",
                });
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_ichimoku_convert",
                        "data_name_ichimoku_reference",
                        "data_name_ichimoku_senkou_span_1",
                        "data_name_ichimoku_senkou_span_2",
                        "data_name_ichimoku_chikou_span",
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{"転換線", "基準線", "先行１", "先行２", "遅行"});
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_bollingerband".equals(techInfo.getTechName())) {
                //ﾎﾞﾘﾝｼﾞｬｰﾊﾞﾝﾄﾞ
                techInfo.setBlockName("block_name_price");
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_bollingerband_sma");
                // The middle average and the bands share the price block. Colours pair the up band
                // with down band 1, and up band 2 with the down band.
                if (techParam != null) techParam.setColor(Color.rgb(191, 255, 0));
                techParam = techInfo.getSubTechParam("sub_tech_name_up_bollingerband");
                if (techParam != null) techParam.setColor(Color.rgb(255, 69, 0));
                techParam = techInfo.getSubTechParam("sub_tech_name_down_bollingerband_1");
                // When the settings hold no sub_tech_name_down_bollingerband_1, one is created,
                // given the up band's parameter list and stored on techInfo. The colour below is
                // then set without a null check, because the parameter exists on every path that
                // reaches it.
                if (techParam == null) {
                    techParam = new TechParam();
                    TechParam upTechParam = techInfo.getSubTechParam("sub_tech_name_up_bollingerband");
                    techParam.setParamList(upTechParam.getParamList());
                    techInfo.addSubTechParam("sub_tech_name_down_bollingerband_1", techParam);
                }
                techParam.setColor(Color.rgb(255, 69, 0));
                // In the same way, a missing sub_tech_name_up_bollingerband_2 is created with the
                // parameter list of sub_tech_name_down_bollingerband and then always coloured.
                techParam = techInfo.getSubTechParam("sub_tech_name_up_bollingerband_2");
                if (techParam == null) {
                    techParam = new TechParam();
                    TechParam downTechParam = techInfo.getSubTechParam("sub_tech_name_down_bollingerband");
                    techParam.setParamList(downTechParam.getParamList());
                    techInfo.addSubTechParam("sub_tech_name_up_bollingerband_2", techParam);
                }
                techParam.setColor(Color.rgb(255, 0, 255));
                techParam = techInfo.getSubTechParam("sub_tech_name_down_bollingerband");
                if (techParam != null) techParam.setColor(Color.rgb(255, 0, 255));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"close"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_up_bollingerband_2",
                        "data_name_up_bollingerband_1",
                        "data_name_bollingerband",
                        "data_name_down_bollingerband_1",
                        "data_name_down_bollingerband_2"
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{
                        "+σ2",
                        "+σ1",
                        "MA",
                        "-σ1",
                        "-σ2"
                });
                // The visible names run from the upper outer band down to the lower outer band,
                // matching the +σ2 to -σ2 labels by position, with the middle average third.
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_envelope".equals(techInfo.getTechName())) {
                //ｴﾝﾍﾞﾛｰﾌﾟ
                techInfo.setBlockName("block_name_price");
                // Envelope shows the middle average and its upper and lower lines on the price
                // block. The labels MA, MA+ and MA- map to them by position; the first label keeps
                // its trailing space as written.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_envelope");
                if (techParam != null) techParam.setColor(Color.rgb(191, 255, 0));
                techParam = techInfo.getSubTechParam("sub_tech_name_up_envelope");
                if (techParam != null) techParam.setColor(Color.rgb(255, 69, 0));
                techParam = techInfo.getSubTechParam("sub_tech_name_down_envelope");
                if (techParam != null) techParam.setColor(Color.rgb(255, 0, 255));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"close"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_envelope",
                        "data_name_up_envelope",
                        "data_name_down_envelope"
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{"MA ", "MA+", "MA-",});
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_total_volume_by _price".equals(techInfo.getTechName())
                    && settingInfo.getSide().equals("Trade")) {
                //ﾎﾞﾘｭｰﾑﾊﾞｲﾌﾟライス
                techInfo.setBlockName("block_name_price");
                // This branch is reached only when the side equals Trade. Because &&
                // short-circuits, getSide() is called only after the name matches, and it must not
                // return null then, since equals is invoked on its result. It draws horizontal
                // bars on the price block from close and volume.
                techInfo.setGraphType(Common.GraphTypeEnum.BAR);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Horizontal);
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_volume_by_price");
                if (techParam != null) techParam.setColor(Color.parseColor("#804e1a"));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{
                        "close",
                        "volume"
                });
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_total_volume_by_price",
                        "data_name_volume_by_price_upper",
                        "data_name_volume_by_price_lower",
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{"帯別出来高", "価格帯上", "価格帯下"});
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_parabolic".equals(techInfo.getTechName())) {
                //ﾊﾟﾗﾎﾞﾘｯｸSAR
                techInfo.setBlockName("block_name_price");
                // Parabolic SAR is drawn with the DotBar style of the BAR graph type over the
                // candles, from close, high and low.
                techInfo.setGraphType(Common.GraphTypeEnum.BAR);
                techInfo.setGraphStyle(Common.GraphStyleEnum.DotBar);
                //PARABOLIC
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_parabolic");
                if (techParam != null) techParam.setColor(Color.rgb(255, 33, 33));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{
                        "close",
                        "high",
                        "low",
                });
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{"data_name_parabolic",});
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{"ﾊﾟﾗﾎﾞﾘｯｸ",});
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_volume_ratio1".equals(techInfo.getTechName())
                    && settingInfo.getSide().equals("Trade")) {
                //ﾎﾞﾘｭｰﾑﾚｼｵ1
                techInfo.setBlockName("block_name_volume_ratio1");
                // The volume ratios read volume and, like the other volume-based entries here, are
                // kept only on the Trade side; otherwise the name matches no later branch and is
                // skipped.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_volume_ratio1");
                if (techParam != null) techParam.setColor(Color.rgb(255, 100, 150));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"close", "volume"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{"data_name_volume_ratio1"});
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{"VR1",});
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_volume_ratio2".equals(techInfo.getTechName())
                    && settingInfo.getSide().equals("Trade")) {
                //ﾎﾞﾘｭｰﾑﾚｼｵ2
                techInfo.setBlockName("block_name_volume_ratio2");
                // VR2 gets its own block, separate from VR1, but uses the same line colour.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                //VOLUME_RATIO2
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_volume_ratio2");
                if (techParam != null) techParam.setColor(Color.rgb(255, 100, 150));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"close", "volume"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{"data_name_volume_ratio2"});
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{"VR2",});
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_ab_ratio".equals(techInfo.getTechName())) {
                //ﾚｼｵA/B
                techInfo.setBlockName("block_name_ab_ratio");
                // The A and B ratios read all four of open, high, low and close and show two lines
                // in one block.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                //AR-BR
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_a_ratio");
                if (techParam != null) techParam.setColor(Color.rgb(255, 100, 150));
                techParam = techInfo.getSubTechParam("sub_tech_name_b_ratio");
                if (techParam != null) techParam.setColor(Color.rgb(255, 0, 0));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{
                        "close",
                        "open",
                        "high",
                        "low",
                });
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_a_ratio",
                        "data_name_b_ratio",
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{"Aﾚｼｵ", "Bﾚｼｵ",});
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_momentum".equals(techInfo.getTechName())) {
                //ﾓﾒﾝﾀﾑ
                techInfo.setBlockName("block_name_momentum");
                // Momentum gets one close-based line in its own block.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                //MOMENTUM
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_momentum");
                if (techParam != null) techParam.setColor(Color.rgb(255, 28, 28));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"close"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{"data_name_momentum"});
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{"ﾓﾒﾝﾀﾑ",});
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_roc".equals(techInfo.getTechName())) {
                //ROC
                techInfo.setBlockName("block_name_roc");
                // ROC gets one close-based line in its own block.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_roc");
                if (techParam != null) techParam.setColor(Color.rgb(255, 25, 0));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"close"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{"data_name_roc",});
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{"ROC"});
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_oscillator".equals(techInfo.getTechName())) {
                //ｵｼﾚｰﾀｰ
                techInfo.setBlockName("block_name_oscillator");
                // The oscillator reads close, high and low and shows one line in its own block.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                //OSCILLATOR
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_oscillator");
                if (techParam != null) techParam.setColor(Color.rgb(175, 140, 75));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{
                        "close",
                        "high",
                        "low",
                });
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{"data_name_oscillator",});
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{"ｵｼﾚｰﾀｰ",});
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_volatility".equals(techInfo.getTechName())) {
                //ﾎﾞﾗﾃｨﾘﾃｨｰｼｽﾃﾑ
                techInfo.setBlockName("block_name_price");
                // VSH and VSL overlay the price block as two lines computed from close, high and
                // low; no colour comment precedes them, but both are coloured here.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                //VOLATILITY
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_volatility_vsh");
                if (techParam != null) techParam.setColor(Color.rgb(255, 0, 0));
                techParam = techInfo.getSubTechParam("sub_tech_name_volatility_vsl");
                if (techParam != null) techParam.setColor(Color.rgb(0, 0, 255));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{
                        "close",
                        "high",
                        "low",
                });
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_volatility_vsh",
                        "data_name_volatility_vsl",
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{"VSH", "VSL"});
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_cci".equals(techInfo.getTechName())) {
                //CCI
                techInfo.setBlockName("block_name_cci");
                // CCI reads close, high and low and shows one line in its own block.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Simple);
                // 線色
                TechParam techParam = techInfo.getSubTechParam("sub_tech_name_cci");
                if (techParam != null) techParam.setColor(Color.rgb(0, 200, 255));

                // 基本データの列名
                techInfo.setBasicNames(new String[]{
                        "close",
                        "high",
                        "low",
                });
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{"data_name_cci",});
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{"CCI",});
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_volume".equals(techInfo.getTechName())
                    && settingInfo.getSide().equals("Trade")) {
                //VOLUME
                techInfo.setBlockName("block_name_volume");
                // Volume draws vertical bars in its own block, is kept only on the Trade side, and
                // shows the raw volume column itself.
                techInfo.setGraphType(Common.GraphTypeEnum.BAR);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Vertical);
                // A new TechParam is registered under sub_tech_name_volume rather than looked up
                // in the settings, and no colour is set on it here.
                techInfo.addSubTechParam("sub_tech_name_volume", new TechParam());

                // 基本データの列名
                techInfo.setBasicNames(new String[]{
                        "close",
                        "open",
                        "volume",
                });
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{"volume"});
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{"出来高"});
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if (techInfo.isDrawTrendLine() && "tech_name_trend_line".equals(techInfo.getTechName())) {
                // トレンドライン
                techInfo.setBlockName("block_name_price");
                // Trend lines need isDrawTrendLine() to be true as well as the name, and that flag
                // is checked first. With empty visible and display arrays, they add nothing to
                // getVisibleNamesByBlName for the price block.
                techInfo.setGraphType(Common.GraphTypeEnum.BAR);
                techInfo.setGraphStyle(Common.GraphStyleEnum.TrendLine);

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"high", "low"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{});
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{});
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_fibonacchi".equals(techInfo.getTechName())) {
                // フィボナッチ
                techInfo.setBlockName("block_name_price");
                // Fibonacci has no input, visible or display columns; only its block, graph type
                // and the Fibonacchi style are set.
                techInfo.setGraphType(Common.GraphTypeEnum.LINE);
                techInfo.setGraphStyle(Common.GraphStyleEnum.Fibonacchi);

                // 基本データの列名
                techInfo.setBasicNames(new String[]{});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{});
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{});
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            }
        }
    }

    /**
     * Creates the candlestick entry with columns chosen by chart type. For MINUTE_5 that is 8
     * basic names and 7 labels; for any non-minute type it is 6 basic names and 5 labels. The
     * entry is added under block_name_price directly, because no block name is set on it here.
     */
    private void addBasicPriceInfo(Common.ChartTypeEnum chartType) {
        TechInfo tech_price = new TechInfo("tech_name_price");
        tech_price.setGraphStyle(Common.GraphStyleEnum.Japan);
        // Each helper list becomes an array through toArray(new String[0]), which sizes the array
        // to the list.
        tech_price.setBasicNames(this.getBasicNames(chartType).toArray(new String[0]));
        tech_price.setVisibleNames(this.getVisibleNames(chartType).toArray(new String[0]));
        tech_price.setDispDataNames(this.getDispNames(chartType).toArray(new String[0]));
        tech_price.setGraphType(Common.GraphTypeEnum.CANDLE);
        this.addTechInfo("block_name_price", tech_price);
    }

    /**
     * Handles only the chart kinds that are not time-based. No candlestick price block is added
     * here, so blockList starts with whichever matching kind the settings list first. Each kind
     * gets its own block, the SPECIAL graph type and a new sub parameter under its own name, and
     * names that match no branch are skipped.
     */
    private void initNoTimeTech(TechSettingInfo settingInfo) {

        //テクニカル情報のブロックを追加
        for (TechInfo techInfo : settingInfo.getTechInfos()) {

            if ("tech_name_pf".equals(techInfo.getTechName())) {
                //PF
                techInfo.setBlockName("block_name_pf");
                // PF reads close with the start date and time. Its four labels cover the low and
                // high values and then their dates, but only the two value columns are listed as
                // visible, so getVisibleNamesByBlName returns two names for this block.
                techInfo.setGraphType(Common.GraphTypeEnum.SPECIAL);
                techInfo.setGraphStyle(Common.GraphStyleEnum.PF);
                techInfo.addSubTechParam("sub_tech_name_pf", new TechParam());

                // 基本データの列名
                techInfo.setBasicNames(
                        new String[]{
                                "close",
                                "start_date",
                                "start_time"
                        }
                );
                // 表示項目の列名
                techInfo.setVisibleNames(
                        new String[]{
                                "data_name_pf_draw_low",
                                "data_name_pf_draw_high"
                        }
                );
                // 表示項目の表示名
                techInfo.setDispDataNames(
                        new String[]{
                                "PF安値",
                                "PF高値",
                                "PF安値日付",
                                "PF高値日付",
                        });
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_sinne".equals(techInfo.getTechName())) {
                //SINNE
                techInfo.setBlockName("block_name_sinne");
                // SINNE follows the PF layout: two visible value columns and four labels, reading
                // close and start_date but not start_time.
                techInfo.setGraphType(Common.GraphTypeEnum.SPECIAL);
                techInfo.setGraphStyle(Common.GraphStyleEnum.SINNE);
                techInfo.addSubTechParam("sub_tech_name_sinne", new TechParam());

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"close", "start_date"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_sinne_low",
                        "data_name_sinne_high"
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{
                        "新値足安値",
                        "新値足高値",
                        "新値足安値日付",
                        "新値足高値日付"
                });
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_kagi".equals(techInfo.getTechName())) {
                //KAGI
                techInfo.setBlockName("block_name_kagi");
                // KAGI has the same shape as SINNE, with its own block, style, sub parameter and
                // column names.
                techInfo.setGraphType(Common.GraphTypeEnum.SPECIAL);
                techInfo.setGraphStyle(Common.GraphStyleEnum.KAGI);
                techInfo.addSubTechParam("sub_tech_name_kagi", new TechParam());

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"close", "start_date"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_kagi_low",
                        "data_name_kagi_high"
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{
                        "カギ足安値",
                        "カギ足高値",
                        "カギ足安値日付",
                        "カギ足高値日付"
                });
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            } else if ("tech_name_rw".equals(techInfo.getTechName())
                    && settingInfo.getSide().equals("Trade")) {
                // RW
                techInfo.setBlockName("block_name_rw");
                // RW is kept only when the side equals Trade. It reads close and volume and shows
                // both as separate visible columns.
                techInfo.setGraphType(Common.GraphTypeEnum.SPECIAL);
                techInfo.setGraphStyle(Common.GraphStyleEnum.RW);
                techInfo.addSubTechParam("sub_tech_name_rw", new TechParam());

                // 基本データの列名
                techInfo.setBasicNames(new String[]{"close", "volume"});
                // 表示項目の列名
                techInfo.setVisibleNames(new String[]{
                        "data_name_rw_close",
                        "data_name_rw_volume",
                });
                // 表示項目の表示名
                techInfo.setDispDataNames(new String[]{"RW終値", "RW出来高"});
                this.addTechInfo(techInfo.getBlockName(), techInfo);
            }
        }
    }

    /**
     * Builds the basic column names for the price candle in a fixed order: date bounds (and time
     * bounds for minute charts), then open, high, low and close.
     */
    private List<String> getBasicNames(Common.ChartTypeEnum chartType) {
        List<String> basicNames = new ArrayList<String>();

        // The seven minute types, MINUTE_1 to MINUTE_240, take the time columns. Every other type,
        // a null chartType included, falls to the else branch, because == comparisons against null
        // are false.
        if (chartType == Common.ChartTypeEnum.MINUTE_1 ||
                chartType == Common.ChartTypeEnum.MINUTE_5 ||
                chartType == Common.ChartTypeEnum.MINUTE_15 ||
                chartType == Common.ChartTypeEnum.MINUTE_30 ||
                chartType == Common.ChartTypeEnum.MINUTE_60 ||
                chartType == Common.ChartTypeEnum.MINUTE_120 ||
                chartType == Common.ChartTypeEnum.MINUTE_240) {
            basicNames.add("start_date");
            basicNames.add("end_date");
            basicNames.add("start_time");
            basicNames.add("end_time");
        } else {
            basicNames.add("start_date");
            basicNames.add("end_date");
        }

        // The four price columns always follow the date and time columns, so their positions shift
        // by two between minute and non-minute charts.
        basicNames.add("open");
        basicNames.add("high");
        basicNames.add("low");
        basicNames.add("close");

        return basicNames;
    }

    /**
     * Ignores chartType: the candle always exposes high and low as its visible columns, whatever
     * the chart type.
     */
    private List<String> getVisibleNames(Common.ChartTypeEnum chartType) {
        List<String> visibleNames = new ArrayList<String>();
        visibleNames.add("high");
        visibleNames.add("low");

        return visibleNames;
    }

    /**
     * Builds the candle's display labels with the same minute-versus-other split as getBasicNames,
     * but with no end-date label.
     */
    private List<String> getDispNames(Common.ChartTypeEnum chartType) {
        List<String> dispNames = new ArrayList<String>();

        // Minute charts get start date, start time and end time labels, and other types only a
        // start date label. A null chartType throws NullPointerException here, because switching
        // on a null enum does.
        switch (chartType) {
            case MINUTE_1:
            case MINUTE_5:
            case MINUTE_15:
            case MINUTE_30:
            case MINUTE_60:
            case MINUTE_120:
            case MINUTE_240:
                dispNames.add("開始日付");
                dispNames.add("開始時刻");
                dispNames.add("終了時刻");
                break;
            default:
                dispNames.add("開始日付");
                break;
        }

        // The open, high, low and close labels always come last, in the same order as the price
        // columns in getBasicNames.
        dispNames.add("始値");
        dispNames.add("高値");
        dispNames.add("安値");
        dispNames.add("終値");
        return dispNames;
    }

    /**
     * Merges the visible names of a block's entries in entry order into a new list, so changing
     * the result leaves this manager unchanged. For example, a price block holding the candle and
     * SMA gives high, low, data_name_sma_1, data_name_sma_2, data_name_sma_3.
     */
    public List<String> getVisibleNamesByBlName(String blName) {
        List<TechInfo> blockInfoList = blockInfos.get(blName);
        // An unknown block name gives null rather than an empty list, so callers must check for
        // it.
        if (blockInfoList == null) {
            return null;
        }
        List<String> visibleNames = new ArrayList<String>();
        for (TechInfo techInfo : blockInfoList) {
            for (String visibleName : techInfo.getVisibleNames()) {
                // The contains check keeps only the first occurrence, so a column shared by two
                // entries appears once, at its first position.
                if (!visibleNames.contains(visibleName)) {
                    visibleNames.add(visibleName);
                }
            }
        }
        return visibleNames;
    }
}
