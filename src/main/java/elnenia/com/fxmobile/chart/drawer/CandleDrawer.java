/*
 * Draws the price series onto the canvas, either as a single close-price line or as Japanese-style
 * candles, depending on the style passed to draw. Both walk the visible range from
 * chartData.startIndex to endIndex. Each point sits at the centre of its xstep-wide slot, counted
 * from xMinCoordinate, and prices become pixels through getVerticalPoint. Both finish with
 * drawClose, which tags the latest close value in a yellow box just right of the plot area. The
 * inherited draw runs first, and any style other than LineCandle or Japan draws nothing more here.
 */
package elnenia.com.fxmobile.chart.drawer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.ScreenSizeConfig;
import elnenia.com.fxmobile.util.FXCommonUtil;

public class CandleDrawer extends GraphDrawer {
    /**
     * Pixel gap between the right edge of the plot area and the close-value box; it is also the
     * box's top offset below the price level.
     */
    private static final float CLOSE_VALUE_LEFT_INTERVAL = 3;

    @Override
    public void draw(Common.GraphStyleEnum graphStyleEnum) {
        super.draw(graphStyleEnum);

        switch (graphStyleEnum) {
            case LineCandle:
                drawLineCandle();
                return;
            case Japan:
                drawCandle();
                return;
            default:
                return;
        }
    }

    private void drawLineCandle() {
        int i = chartData.startIndex;
        int endIndex = chartData.endIndex;
        // Centre of the first visible slot: with xMinCoordinate 0 and xstep 10 the first point is
        // at x 5, the next at 15.
        double xPoint = this.xMinCoordinate + this.xstep / 2;
        DataValue closeData = chartData.getData("close");

        if (closeData == null) {
            return;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        Path path = new Path();
        boolean started = false;
        // Stops at whichever ends first, the visible range or the data, so an endIndex beyond the
        // series does not read past it.
        for (; i <= endIndex && i < closeData.size(); i++) {
            double close = closeData.numberAtIndex(i);
            if (!Double.isNaN(close)) {
                // The first non-NaN close starts the path; NaN entries are left out but still
                // advance xPoint, so the line joins straight across the gap and later points stay
                // in their own slots.
                if (!started) {
                    path.moveTo((float) xPoint, (float) getVerticalPoint(close));
                    started = true;
                } else {
                    path.lineTo((float) xPoint, (float) getVerticalPoint(close));
                }
            }
            xPoint += xstep;
        }

        // If the range was empty or every visible close was NaN, nothing is stroked.
        if (!path.isEmpty()) {
            canvas.drawPath(path, paint);
        }

        // The label uses the last element of the whole close series, not the last visible one, so
        // it shows the latest price even when the view is scrolled back.
        DataValue data = chartData.getData("close");
        if (data != null && data.size() != 0) {
            double close = data.numberAtIndex(data.size() - 1);
            drawClose((float) getVerticalPoint(close), close);
        }
    }

    /**
     * 실제 캔들을 그리는 함수
     */
    private void drawCandle() {
        DataValue openValues = chartData.getData("open");
        DataValue closeValues = chartData.getData("close");
        DataValue highValues = chartData.getData("high");
        DataValue lowValues = chartData.getData("low");
        DataValue upDownValues = chartData.getData("data_name_up_down");

        // 데이터의 갯수만큼 반복한다.
        int startIndex = chartData.startIndex;
        int endIndex = chartData.endIndex;
        // The body takes 70% of a slot, leaving a gap between neighbours: xstep 10 gives a 7-pixel
        // body from xPoint-3.5 to xPoint+3.5.
        double candleWidth = this.xstep * 0.7f;    // 캔들의 폭
        double xPoint = this.xMinCoordinate + this.xstep / 2;

        int i = startIndex;
        while (i <= endIndex) {
            // A missing open, close, high or low series, or an index past the end of any of them,
            // ends the loop, so only the candles before that point are drawn.
            if (openValues == null || closeValues == null || highValues == null || lowValues == null) {
                break;
            }
            if (i >= openValues.size() || i >= closeValues.size() || i >= highValues.size() || i >= lowValues.size()) {
                break;
            }

            double open = openValues.numberAtIndex(i);
            double close = closeValues.numberAtIndex(i);
            double high = highValues.numberAtIndex(i);
            double low = lowValues.numberAtIndex(i);

            double upDownKbn = upDownValues.numberAtIndex(i);

            // top and bottom are the open and close in pixels, uLeft and dRight the high and low;
            // which of top or bottom is higher on screen depends on the price direction.
            double top = getVerticalPoint(open);
            double bottom = getVerticalPoint(close);
            double uLeft = getVerticalPoint(high);
            double dRight = getVerticalPoint(low);

            // Colour comes from the up/down series, not from comparing open and close: a value
            // equal to the PRICE_UP ordinal draws red, and anything else, NaN included, draws
            // cyan.
            boolean rising = upDownKbn == Common.PriceUpDownKbnEnum.PRICE_UP.ordinal();

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (rising) {
                paint.setColor(Color.rgb(255, 5, 25));
            } else {
                paint.setColor(Color.rgb(0, 220, 255));
            }

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(2);
            Path path = new Path();
            // Wick: a vertical line from the low to the high at the slot centre, drawn before the
            // body with the same paint.
            path.moveTo((float) xPoint, (float) dRight);
            path.lineTo((float) xPoint, (float) uLeft);
            canvas.drawPath(path, paint);

            // The smaller y goes first, so the body spans open to close whichever way the price
            // moved.
            if (top < bottom) {
                canvas.drawRect((float) (xPoint - candleWidth / 2), (float) top,
                        (float) (xPoint + candleWidth / 2), (float) bottom, paint);
            } else {
                // When open equals close the body would have zero height, so the two vertical
                // edges are passed one pixel apart instead.
                if (top == bottom) {
                    canvas.drawRect((float) (xPoint - candleWidth / 2), (float) bottom,
                            (float) (xPoint + candleWidth / 2), (float) (top - 1), paint);
                } else {
                    canvas.drawRect((float) (xPoint - candleWidth / 2), (float) bottom,
                            (float) (xPoint + candleWidth / 2), (float) top, paint);
                }
            }
            xPoint += xstep;
            i++;
        }

        // Same latest-close label as in drawLineCandle, taken from the end of the full series.
        DataValue data = chartData.getData("close");
        if (data != null && data.size() != 0) {
            double close = data.numberAtIndex(data.size() - 1);
            drawClose((float) getVerticalPoint(close), close);
        }
    }

    /********************************/
    // Description;해당변수의 그래프의 종가값을 의미함
    /********************************/
    private void drawClose(float y, double closeValue) {
        // In the FOUR_CHART layout no close label is drawn.
        if (chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART) {
            return;
        }

        // y좌표가 전역좌표의 범위를 넘어선다면 전역좌표값으로 대치한다
        double ty = y;
        // Clamping keeps the label on the visible axis when the last close lies outside the
        // plotted range; for example, a close mapped to y -20 with yMinCoordinate 0 is drawn at 0.
        if (ty < yMinCoordinate) {
            y = (float) yMinCoordinate;
        } else if (ty > yMaxCoordinate) {
            y = (float) yMaxCoordinate;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.YELLOW);
        // The box runs from CLOSE_VALUE_LEFT_INTERVAL right of the plot edge to the end of the
        // axis strip (getXInterval). Vertically it spans from 3 pixels below y down to one font
        // height plus 2 below y.
        canvas.drawRect((float) xMaxCoordinate + CLOSE_VALUE_LEFT_INTERVAL, y + CLOSE_VALUE_LEFT_INTERVAL,
                (float) xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(),
                y + ScreenSizeConfig.getInstance().getAxisFontSize() + 2.0F, paint);

        Paint posPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        posPaint.setTextSize(ScreenSizeConfig.getInstance().getAxisFontSize());
        // Right alignment anchors the text at the box's right edge, so longer values extend
        // leftward into the box.
        posPaint.setTextAlign(Paint.Align.RIGHT);
        posPaint.setColor(Color.BLUE);
        // The value is formatted with the decimal scale looked up for the chart's symbol.
        String scaledValue = FXCommonUtil.parseStringByScale(closeValue,
                FXCommonUtil.getScale(chartData.getActivity(), chartData.getSymbolName()));
        canvas.drawText(scaledValue, (float) xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(),
                (float) (y + ScreenSizeConfig.getInstance().getAxisFontSize()), posPaint);
    }
}
