/*
 * Hands out one of two converters that are built once per factory. Minute-bar types go to the
 * minute converter, and daily, weekly and monthly types go to the day converter, with the chart
 * type set on the converter before it is returned. The same instances are reused, so each call
 * reconfigures a shared converter whose chart data persists between calls. Any other type yields
 * null.
 */
package elnenia.com.fxmobile.chart.converter;

import android.app.Activity;

import elnenia.com.fxmobile.chart.dataManager.Common;

public class ConverterFactory {

    /**
     * 日足・週足・月足
     */
    private final DayNormalConverter dayNormalConverter;
    /**
     * 分足
     */
    private final MinNormalConverter minNormalConverter;

    public ConverterFactory(Activity activity) {
        this.minNormalConverter = new MinNormalConverter(activity);
        this.dayNormalConverter = new DayNormalConverter(activity);
    }

    /**
     *
     * 足の種類に応じたデータ変換器を取得する<br/>
     *
     * @param chartTypeEnum 足の種類
     *
     * @return DataConverter
     */
    public DataConverter getDataConverter(Common.ChartTypeEnum chartTypeEnum) {

        DataConverter dataConverter;

        // A null chart type throws NullPointerException when the enum switch evaluates it.
        switch (chartTypeEnum) {
            case MINUTE_1:
            case MINUTE_5:
            case MINUTE_15:
            case MINUTE_30:
            case MINUTE_60:
            case MINUTE_120:
            case MINUTE_240: {

                minNormalConverter.setChartType(chartTypeEnum);
                dataConverter = minNormalConverter;

                break;
            }

            case DAILY:
            case WEEKLY:
            case MONTHLY: {

                dayNormalConverter.setChartType(chartTypeEnum);
                dataConverter = dayNormalConverter;

                break;
            }

            default: {
                dataConverter = null;
                break;
            }
        }

        return dataConverter;
    }
}
