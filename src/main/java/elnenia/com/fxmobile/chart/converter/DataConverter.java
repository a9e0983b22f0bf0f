/*
 * Base for converters that turn historical and real-time price records into a ChartData. It owns
 * the chart data being built and an IntradayOperator whose bar length follows the chart type. It
 * also holds the scale, bid/ask and chart type shared with subclasses, which implement the full
 * build from historical records and the incremental update from one real-time record. The date
 * helpers split yyyymmdd integers and ask Calendar for the week, month or year.
 */
package elnenia.com.fxmobile.chart.converter;

import android.app.Activity;

import java.util.Calendar;
import java.util.List;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.Utility;

import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.RealDataRec;

public abstract class DataConverter {

    public final Activity activity;
    protected final IntradayOperator operator;
    protected String bidAsk;
    protected int scale;
    protected Common.ChartTypeEnum chartType;
    protected ChartData chartData;

    /**
     * コンストラクタ
     */
    public DataConverter(Activity activity) {

        this.activity = activity;
        this.chartData = new ChartData();
        this.chartData.setActivity(activity);
        this.operator = new IntradayOperator();
    }

    public ChartData getChartData() {
        return chartData;
    }

    /**
     * Only the reference is replaced, so later conversions write into the given object.
     */
    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
    }

    public Common.ChartTypeEnum getChartType() {
        return chartType;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setChartType(Common.ChartTypeEnum chartType) {
        this.chartType = chartType;

        // Only minute chart types set the operator's minute count; daily, weekly and monthly types
        // leave its earlier value in place.
        if (chartType == Common.ChartTypeEnum.MINUTE_1 || chartType == Common.ChartTypeEnum.MINUTE_5 || chartType == Common.ChartTypeEnum.MINUTE_15 || chartType == Common.ChartTypeEnum.MINUTE_30 || chartType == Common.ChartTypeEnum.MINUTE_60 || chartType == Common.ChartTypeEnum.MINUTE_120 || chartType == Common.ChartTypeEnum.MINUTE_240) {
            operator.setMinute(Utility.getIntPeriodTypeByEnum(chartType));
        }
    }

    public String getBidAsk() {
        return bidAsk;
    }

    public void setBidAsk(String bidAsk) {
        this.bidAsk = bidAsk;
    }

    /**
     * get week index from the date
     *
     * @param yyyymmdd - date value
     * @return week index of the year
     */
    public int getWeekIndex(int yyyymmdd) {
        // Calendar.getInstance starts from the current time in the default zone, and set changes
        // only year, month and day, so the week number follows the default locale's week rules.
        // The month is passed as month - 1 because Calendar months start at 0.
        Calendar calendar = Calendar.getInstance();
        calendar.set(IntradayOperator.getYear(yyyymmdd), IntradayOperator.getMonth(yyyymmdd) - 1, IntradayOperator.getDay(yyyymmdd));
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * get month index from the date
     *
     * @param yyyymmdd - date value
     * @return month index of the year
     */
    public int getMonthIndex(int yyyymmdd) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(IntradayOperator.getYear(yyyymmdd), IntradayOperator.getMonth(yyyymmdd) - 1, IntradayOperator.getDay(yyyymmdd));
        // Calendar.MONTH is zero-based, so 20240315 gives 2.
        return calendar.get(Calendar.MONTH);
    }

    /**
     * get year from the date
     *
     * @param yyyymmdd - date value
     * @return year of the date
     */
    public int getYearIndex(int yyyymmdd) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(IntradayOperator.getYear(yyyymmdd), IntradayOperator.getMonth(yyyymmdd) - 1, IntradayOperator.getDay(yyyymmdd));
        return calendar.get(Calendar.YEAR);
    }

    /**
     * clear all of chart data field values
     */
    public void clearChartData() {

        // A new empty ChartData is created rather than the old one being emptied, so objects
        // previously returned by getChartData keep their data.
        this.chartData = new ChartData();
        this.chartData.setActivity(activity);
    }

    /**
     * データ変換器を作成するメソッドを宣言する
     */
    public abstract ChartData createChartData(List<HistoricalDataRec> chartDataList, String symbolCode);

    /**
     * リアルデータを受信したら、チャートデータを更新する
     */
    public abstract ChartData updateChartData(RealDataRec realData);

    /**
     * 最新のリアルデータ作成時刻から「年月日」抽出
     */
    protected double getDate(double realReqTime) {
        // Splits a yyyymmddhhmmss timestamp held as a double: 20240315123045 / 1000000 is
        // 20240315.123045, which rounds to 20240315.
        return Math.round(realReqTime / 1000000);
    }

    /**
     * 最新のリアルデータ作成時刻から「時分秒」抽出
     */
    protected double getTime(double realReqTime) {
        // The remainder keeps the last six digits: 20240315123045 gives 123045, the hhmmss part.
        return Math.round(realReqTime % 1000000);
    }
}
