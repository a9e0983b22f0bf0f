/*
 * Shades background regions of a chart in dark grey: the Ichimoku cloud between the two leading
 * spans, and fixed value bands for oscillator indicators. drawIchimokuCloud builds one closed path
 * over the visible range, running forward along span 1 and back along span 2, then fills it.
 * drawStdArea picks its bands from the indicator name in techInfo and fills two rectangles. Both
 * use the inherited canvas, coordinate bounds, xstep and getVerticalPoint, but only
 * drawIchimokuCloud calls super.draw itself.
 */
package elnenia.com.fxmobile.chart.drawer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.ScreenSizeConfig;

public class CloudDrawer extends GraphDrawer {

    public void drawIchimokuCloud() {
        super.draw(Common.GraphStyleEnum.Cloud);
        DataValue span1DataValues = chartData.getData("data_name_ichimoku_senkou_span_1");
        DataValue span2DataValues = chartData.getData("data_name_ichimoku_senkou_span_2");

        if (span1DataValues == null || span2DataValues == null) {
            return;
        }

        double Xpoint = this.xMinCoordinate + this.xstep / 2;

        int endIndex = this.chartData.endIndex;
        int startIndex = this.chartData.startIndex;

        // Skips leading slots where either span is NaN, moving x along with them, so the outline
        // starts at a point both spans define; if this reaches endIndex nothing is drawn.
        while (Double.isNaN(span1DataValues.numberAtIndex(startIndex))
                || Double.isNaN(span2DataValues.numberAtIndex(startIndex))) {
            startIndex++;
            if (startIndex >= endIndex) {
                return;
            }
            Xpoint += xstep;
        }

        double measuredDataValue, YPoint;

        Path path = new Path();
        for (int i = startIndex; i <= endIndex; i++) {
            measuredDataValue = span1DataValues.numberAtIndex(i);
            if (Double.isNaN(measuredDataValue)) {
                Xpoint += xstep;
                continue;
            }
            // After the skip above, startIndex holds a number, so the path always opens with
            // moveTo here.
            if (i == startIndex) {
                path.moveTo((float) Xpoint, (float) this.getVerticalPoint(measuredDataValue));
            } else {
                path.lineTo((float) (Xpoint), (float) this.getVerticalPoint(measuredDataValue));
            }
            Xpoint += xstep;
        }
        // The forward loop leaves Xpoint one step past the last slot; stepping back gives the x of
        // endIndex, where the return edge begins.
        double Xpoint2 = Xpoint - xstep;
        // Walking span 2 backwards makes the outline trace span 1 left to right and span 2 right
        // to left, enclosing the area between them. NaN values are skipped but still move x.
        for (int i = endIndex; i >= startIndex; i--) {
            measuredDataValue = span2DataValues.numberAtIndex(i);
            if (Double.isNaN(measuredDataValue)) {
                Xpoint2 -= xstep;
                continue;
            }
            YPoint = this.getVerticalPoint(measuredDataValue);
            path.lineTo((float) (Xpoint2), (float) YPoint);
            Xpoint2 -= xstep;
        }
        // After the backward loop Xpoint2 is one step left of startIndex, so adding xstep returns
        // to the first span 1 point and closes the shape.
        path.lineTo((float) (Xpoint2 + this.xstep), (float) this.getVerticalPoint(span1DataValues.numberAtIndex(startIndex)));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setARGB(0xff, 50, 50, 50);
        canvas.drawPath(path, paint);
    }

    public void drawStdArea() {
        String techName = techInfo.getTechName();
        double upperLimit, midLimit, lowerLimit;
        // Each recognised indicator gets an upper band from upperLimit to 100 and a lower band
        // from lowerLimit to midLimit. For example, stochastics shades 75 to 100 and 0 to 25, and
        // RCI shades 50 to 100 and -100 to -50. Any other name draws nothing.
        switch (techName) {
            case "tech_name_stochastics":
            case "tech_name_stochastics_slow":
                upperLimit = 75.0;
                midLimit = 25.0;
                lowerLimit = 0.0;
                break;
            case "tech_name_rci":
                upperLimit = 50.0;
                midLimit = -50.0;
                lowerLimit = -100.0;
                break;
            case "tech_name_rsi":
            case "tech_name_volume_ratio2":
            case "tech_name_psychological":
                upperLimit = 75.0;
                midLimit = 25.0;
                lowerLimit = 0.0;
                break;
            default:
                return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(0xff, 50, 50, 50));
        // Both bands span the plot width plus the axis strip to its right.
        canvas.drawRect((float) this.xMinCoordinate, (float) getVerticalPoint(100.0),
                (float) this.xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(), (float) getVerticalPoint(upperLimit), paint);
        canvas.drawRect((float) this.xMinCoordinate, (float) getVerticalPoint(midLimit),
                (float) this.xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(), (float) getVerticalPoint(lowerLimit), paint);
    }
}
