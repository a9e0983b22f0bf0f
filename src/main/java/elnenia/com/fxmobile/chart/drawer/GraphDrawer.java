/*
 * Turns chart data values into canvas coordinates and draws the shared grid, axis labels and
 * line-intersection helpers that subclasses build on. Callers must run setProperties first, which
 * stores the canvas, data and vertical pixel bounds and derives the horizontal bounds from the
 * current scroll position. draw then sets xstep from dispDataCount, and subclasses read it after
 * calling super.draw. Values map linearly so the data minimum lands on yMaxCoordinate and the
 * maximum on yMinCoordinate, putting larger values higher on screen. When a range is flat, several
 * axis methods widen it by 5 on each side, and they write that change back into the shared
 * ChartData or DataValue.
 */
package elnenia.com.fxmobile.chart.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.ScreenSizeConfig;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.Utility;
import elnenia.com.fxmobile.util.FXCommonUtil;

/**
 * チャートデータをもとにチャートの各要素を描画するクラス<br>
 * 実際のチャート描画動作はサブクラスに依存する (テンプレートメソッドパターン)
 */
public class GraphDrawer {
  protected ChartData chartData;
  protected TechInfo techInfo;
  protected Canvas canvas;

  /**
   * Vertical pixel bounds: getVerticalPoint places the range minimum at yMaxCoordinate and the
   * maximum at yMinCoordinate.
   */
  protected double yMinCoordinate;
  protected double yMaxCoordinate;
  protected double xMinCoordinate;
  protected double xMaxCoordinate;
  /**
   * Pixel width of one data slot; draw recomputes it on every call from drawWidth and
   * dispDataCount.
   */
  protected double xstep;
  /**
   * Horizontal offset: setProperties adds it to both x bounds, and getHorizontalPoint adds it to
   * every result.
   */
  protected double xScrollPos = 0;
  /**
   * Number of data slots spread across the drawing width; it defaults to 60 until setDispDataCount
   * is called.
   */
  protected int dispDataCount = 60;
  protected Common.ChartCategoryEnum chartCategoryEnum;
  /**
   * Must be set before drawYOfTimeTech runs, because that method calls equals on it.
   */
  private String blockName;

  private final ScreenSizeConfig ssc = ScreenSizeConfig.getInstance();

  public void setProperties(Canvas canvas, ChartData chartData,
                            double yMinCoordinate, double yMaxCoordinate) {
    this.chartData = chartData;
    this.canvas = canvas;
    this.yMinCoordinate = yMinCoordinate;
    this.yMaxCoordinate = yMaxCoordinate;
    // The x bounds take xScrollPos as it stands when this runs, so a later scroll change needs
    // another call. Example: scroll 10, chartWidth 500, xInterval 40 gives xMin 10 and xMax 470.
    xMinCoordinate = xScrollPos;
    xMaxCoordinate = xScrollPos + (ssc.chartWidth - ssc.getXInterval());
  }

  ////////////////////////////////////////////////////////////////////
  // Getter / Setterメソッド（他クラスからから描画パラメータを設定する）
  ////////////////////////////////////////////////////////////////////
  public ChartData getChartData() {
    return chartData;
  }
  public void setChartData(ChartData chartData) {
    this.chartData = chartData;
  }
  public Canvas getCanvas() {
    return canvas;
  }
  public void setCanvas(Canvas canvas) {
    this.canvas = canvas;
  }
  public double getXScrollPos() {
    return xScrollPos;
  }
  public void setXScrollPos(double xScrollPos) {
    // Writes the same field as setxScrollPos. It does not recompute xMinCoordinate or
    // xMaxCoordinate, though getHorizontalPoint sees the new value at once.
    this.xScrollPos = xScrollPos;
  }
  public void setyMaxCoordinate(double yMaxCoordinate) {
    this.yMaxCoordinate = yMaxCoordinate;
  }

  public void setyMinCoordinate(double yMinCoordinate) {
    this.yMinCoordinate = yMinCoordinate;
  }

  public void setxMaxCoordinate(double xMaxCoordinate) {
    // Overrides the value that setProperties derived; the next setProperties call replaces it
    // again.
    this.xMaxCoordinate = xMaxCoordinate;
  }

  public void setxMinCoordinate(double xMinCoordinate) {
    this.xMinCoordinate = xMinCoordinate;
  }

  public void setXstep(double xstep) {
    this.xstep = xstep;
  }

  public void setxScrollPos(double xScrollPos) {
    this.xScrollPos = xScrollPos;
  }

  public void setDispDataCount(int dispDataCount) {
    this.dispDataCount = dispDataCount;
  }

  public TechInfo getTechInfo() {
    return this.techInfo;
  }
  public void setTechInfo(TechInfo techInfo) {
    this.techInfo = techInfo;
  }

  public void setChartCategoryEnum(Common.ChartCategoryEnum chartCategoryEnum) {
    this.chartCategoryEnum = chartCategoryEnum;
  }

  public void setBlockName(String blockName) {
    this.blockName = blockName;
  }

  ////////////////////////////////////////////////////////////////////
  // 描画メソッド (個々の処理はサブクラスのメソッドと連携)
  ////////////////////////////////////////////////////////////////////
  /**
   * チャートを描画する<br>
   * サブクラス固有の処理はdrawメソッドをオーバーライドして行う
   */
  public void draw(Common.GraphStyleEnum style) {
    // xstepを計算
    xstep = ssc.drawWidth / dispDataCount;
  }

  /**
   * 指定値のY座標を取得する
   */
  protected double getVerticalPoint(final double value) {
    // Linear map with the value axis inverted. Example: min 100, max 200, yMin 0, yMax 400, value
    // 150 gives 400 - 400 * 0.5 = 200, and value 200 gives 0, the top.
    double valueRange = chartData.max - chartData.min;
    double drawRange = yMaxCoordinate - yMinCoordinate;
    return yMaxCoordinate - drawRange * ((value - chartData.min) / valueRange);
  }
  protected double getVerticalPointByLeft(final double value) {
    // Same mapping, but against the left-axis range minLeft..maxLeft.
    double valueRange = chartData.maxLeft - chartData.minLeft;
    double drawRange = yMaxCoordinate - yMinCoordinate;
    return yMaxCoordinate - drawRange * ((value - chartData.minLeft) / valueRange);
  }

  protected double getVerticalPoint(final double maxValue, final double minValue, final double value) {
    // Same mapping, using a range the caller supplies instead of one taken from chartData.
    double valueRange = maxValue - minValue;
    double drawRange = yMaxCoordinate - yMinCoordinate;
    return yMaxCoordinate - drawRange * ((value - minValue) / valueRange);
  }

  /**
   * 指定値のX座標を取得する
   */
  protected double getHorizontalPoint(final double maxValue, final double minValue, final double value) {
    // Uses the same pixel span as setProperties. Example: min 0, max 10, value 5, chartWidth 500,
    // xInterval 40, scroll 0 gives 460 * 0.5 = 230.
    double drawRange = ssc.chartWidth - ssc.getXInterval();
    double rate = (value - minValue) / (maxValue - minValue);
    return 0.0 + drawRange * rate + xScrollPos;
  }

  public void drawYOfTimeTech() {
    // Draws nothing when either bound is NaN.
    if (Double.isNaN(chartData.max) || Double.isNaN(chartData.min)) {
      return;
    }

    Paint paint = null;
    Path path = null;
    int division;
    // Price-style blocks and the single-chart layout get 5 bands, which means 6 lines; every other
    // block gets 3 bands.
    if (blockName.equals("block_name_price") || blockName.equals("block_name_pf")
        || blockName.equals("block_name_sinne") || blockName.equals("block_name_kagi")
        || blockName.equals("block_name_rw")
        || chartCategoryEnum == Common.ChartCategoryEnum.ONE_CHART) {
      division = 5;
    } else {
      division = 3;
    }
    double coef = chartData.min;
    double valueRange = chartData.max - chartData.min;
    // A flat range is widened to min-5..max+5 with 2 bands, and it is written back to chartData so
    // that later getVerticalPoint calls do not divide by zero. Example: min = max = 100 gives
    // labels 95, 100, 105.
    if (0 == valueRange) {
      chartData.min -= 5;
      chartData.max += 5;
      division = 2;
      valueRange = chartData.max - chartData.min;
    }
    // Value step and pixel step advance together, and the loop runs division + 1 times so that
    // both edges are labelled. Example: min 100, max 150, 5 bands gives 100, 110, ..., 150 from
    // bottom to top.
    double yInterval = valueRange / division;
    double yPos = yMaxCoordinate;
    double drawRange = yMaxCoordinate - yMinCoordinate;
    double yIntervalDraw = drawRange / division;
    for (int i = 0; i <= division; i++) {
      // 線
      path = new Path();
      path.moveTo((float) xMinCoordinate, (float) yPos);
      // The line runs one xInterval past xMaxCoordinate, into the label area on the right.
      path.lineTo((float) xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(), (float) yPos);
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(1);
      paint.setColor(Color.WHITE);
      paint.setAlpha(80);
      paint.setPathEffect(new DashPathEffect(new float[] {3, 3, 3, 3}, 1));
      canvas.drawPath(path, paint);
      // 文字
      int scale = FXCommonUtil.getScale(chartData.getActivity(), chartData.getSymbolName());
      if (blockName.equals("block_name_volume")) {
        scale = 0;
      }
      String coStr = FXCommonUtil.parseStringByScale(coef, scale);
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setTextAlign(Paint.Align.RIGHT);
      paint.setTextSize(ScreenSizeConfig.getInstance().getAxisFontSize());
      paint.setColor(Color.WHITE);
      paint.setAlpha(150);
      // Right-aligned at the end of the line, with the baseline one font height lower so the text
      // sits just below its line.
      canvas.drawText(coStr,
          (float) xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(),
          (float) yPos + ScreenSizeConfig.getInstance().getAxisFontSize(), paint);
      coef += yInterval;
      yPos -= yIntervalDraw;
    }
  }

  public void drawYOfLeftSide() {
    // Left-axis counterpart of drawYOfTimeTech: it always uses 5 bands unless the left range is
    // flat, and it draws nothing when either left bound is NaN.
    if (Double.isNaN(chartData.maxLeft) || Double.isNaN(chartData.minLeft)) {
      return;
    }

    Paint paint = null;
    Path path = null;
    int division = 5;
    double coef = chartData.minLeft;
    double valueRange = chartData.maxLeft - chartData.minLeft;
    // A flat left range is widened by 5 on each side and written back, the same way as the main
    // range.
    if (0 == valueRange) {
      chartData.minLeft -= 5;
      chartData.maxLeft += 5;
      division = 2;
      valueRange = chartData.maxLeft - chartData.minLeft;
    }
    double yInterval = valueRange / division;
    double yPos = yMaxCoordinate;
    double drawRange = yMaxCoordinate - yMinCoordinate;
    double yIntervalDraw = drawRange / division;
    for (int i = 0; i <= division; i++) {
      // Grid lines are drawn here only when the main range is NaN, which is the case where
      // drawYOfTimeTech drew none; otherwise this method draws only labels.
      if (Double.isNaN(chartData.max) || Double.isNaN(chartData.min)) {
          // 線
          path = new Path();
          path.moveTo((float) xMinCoordinate, (float) yPos);
          path.lineTo((float) xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(), (float) yPos);
          paint = new Paint(Paint.ANTI_ALIAS_FLAG);
          paint.setStyle(Paint.Style.STROKE);
          paint.setStrokeWidth(1);
          paint.setColor(Color.WHITE);
          paint.setAlpha(80);
          paint.setPathEffect(new DashPathEffect(new float[] {5, 5, 5, 5}, 1));
          canvas.drawPath(path, paint);
      }
      // 文字
      String coStr = FXCommonUtil.parseStringByScale(coef,
          FXCommonUtil.getScale(chartData.getActivity(), chartData.getSymbolName()));
      // Labels are left-aligned at xMinCoordinate, on the opposite side from the main axis labels.
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setTextAlign(Paint.Align.LEFT);
      paint.setTextSize(ScreenSizeConfig.getInstance().getAxisFontSize());
      paint.setColor(Color.WHITE);
      paint.setAlpha(150);
      canvas.drawText(coStr, (float) xMinCoordinate, (float) yPos + ssc.getAxisFontSize(),
          paint);
      coef += yInterval;
      yPos -= yIntervalDraw;
    }
  }

  /**
   * 時系列系テクニカルに応じた描画をする<br>
   * 縦の補足線を描画する
   */
  public void drawXOfTimeTech() {
    int division;
    // The four-chart layout uses 3 bands and every other layout uses 4. The loop draws only
    // interior lines, so 2 or 3 lines appear and none sit on the edges.
    if (chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART) {
      division = 3;
    } else {
      division = 4;
    }
    // Example: xMin 0, xMax 400, 4 bands gives lines at 100, 200 and 300.
    double xInterval = (xMaxCoordinate - xMinCoordinate) / division;
    Path path = null;
    Paint paint = null;
    double xName = xMinCoordinate + xInterval;
    for (int i = 1; i < division; i++) {
      path = new Path();
      path.moveTo((float) xName, (float) yMinCoordinate);
      path.lineTo((float) xName, (float) yMaxCoordinate);
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(1);
      paint.setColor(Color.WHITE);
      paint.setAlpha(80);
      paint.setPathEffect(new DashPathEffect(new float[] {3, 3, 3, 3}, 1));
      canvas.drawPath(path, paint);
      xName += xInterval;
    }
  }

  /**
   * X軸の日付または時間のラベルを描画する
   */
  public void drawXValue() {
    DataValue date = null;
    // 分足は時間、それ以外は日付で描画する
    switch (chartData.chartType) {
      case MINUTE_1:
      case MINUTE_5:
      case MINUTE_15:
      case MINUTE_30:
      case MINUTE_60:
      case MINUTE_120:
      case MINUTE_240:
        date = chartData.getData("start_time");
        break;
      default:
        date = chartData.getData("start_date");
        break;
    }
    // Draws no labels when the series is missing.
    if (date == null) {
      return;
    }
    int startIndex = chartData.startIndex;

    int division;
    if (chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART) {
      division = 3;
    } else {
      division = 4;
    }
    double xInterval = (xMaxCoordinate - xMinCoordinate) / division;
    double xName = xMinCoordinate + xInterval;

    // dataWidth is one slot's pixel width, and xPointName is the centre of the first visible slot,
    // which holds startIndex.
    double dataWidth = (xMaxCoordinate - xMinCoordinate) / dispDataCount;
    double xPointName = xMinCoordinate + dataWidth / 2.0;
    for (int i = 1; i < division; i++) {
      // ラベル位置に最も近いデータのインデックス
      int dataIndex = (int) Math.round((xName - xPointName) / dataWidth) + startIndex;
      // An index outside the series skips that label, but xName still advances, so later labels
      // keep their spacing.
      if (dataIndex >= 0 && dataIndex < date.size()) {
        int value = (int) date.numberAtIndex(dataIndex);
        String dispValue = "";
        switch (chartData.chartType) {
          case MINUTE_1:
          case MINUTE_5:
          case MINUTE_15:
          case MINUTE_30:
          case MINUTE_60:
          case MINUTE_120:
          case MINUTE_240:
            dispValue = Utility.getStringTime(value);
            break;
          default:
            dispValue = Utility.getStringShortDate(value);
            break;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ScreenSizeConfig.getInstance().getAxisFontSize());
        paint.setColor(Color.WHITE);
        paint.setAlpha(150);
        // The baseline sits at chartHeight, the bottom of the chart area.
        canvas.drawText(dispValue, (float) xName, ssc.chartHeight, paint);
      }
      xName += xInterval;
    }
  }

  /**
   * 時系列以外のX軸ラベル描画<br>
   * 時間と日付以外の数値を描画する場合
   */
  public void drawXOfRW(final DataValue rwNumber) {
    // Draws nothing when the series bounds are NaN.
    if (Double.isNaN(rwNumber.max) || Double.isNaN(rwNumber.min)) {
      return;
    }

    int division;
    if (chartCategoryEnum == Common.ChartCategoryEnum.FOUR_CHART) {
      division = 3;
    } else {
      division = 4;
    }
    double drawRange = xMaxCoordinate - xMinCoordinate;
    double xInterval = drawRange / division;
    // Interior labels are evenly spaced values starting one step above the minimum. Example: min
    // 0, max 100, 4 bands gives 25, 50, 75, truncated to int.
    double valueRange = rwNumber.max - rwNumber.min;
    double valueInterval = valueRange / division;
    double xName = xMinCoordinate + xInterval;
    Paint paint = null;
    Path path = null;
    // 通常色の線
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(1);
    paint.setColor(Color.WHITE);
    paint.setAlpha(80);
    paint.setPathEffect(new DashPathEffect(new float[] {3, 3, 3, 3}, 1));
    // 通常色の文字
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(ScreenSizeConfig.getInstance().getAxisFontSize());
    textPaint.setColor(Color.WHITE);
    textPaint.setAlpha(150);
    double coef = rwNumber.min + valueInterval;
    for (int i = 1; i < division; i++) {
      path = new Path();
      path.moveTo((float) xName, (float) yMaxCoordinate);
      path.lineTo((float) xName, (float) yMinCoordinate);
      canvas.drawPath(path, paint);
      // 数値文字の描画
      if (Double.isNaN(coef)) {
        xName += xInterval;
      } else {
        String value = String.valueOf((int) coef);
        canvas.drawText(value, (float) xName,
            ssc.chartHeight - ssc.getAxisFontSize() + 15, textPaint);

        xName += xInterval;
        coef += valueInterval;
      }
    }
  }

  /**
   * レートの補足線と数値を描画する
   */
  public void drawYOfNoTimeTech(final DataValue data) {
    // Works like drawYOfTimeTech but on the given series. It always uses 5 bands unless the range
    // is flat, and it places the baseline a fixed 15 below each line.
    if (Double.isNaN(data.max) || Double.isNaN(data.min)) {
      return;
    }

    Paint paint = null;
    Path path = null;
    String coStr = "";
    int division = 5;
    double coef = data.min;
    double valueRange = data.max - data.min;
    // A flat range widens the passed DataValue itself by 5 on each side, so the caller's object
    // changes.
    if (0 == valueRange) {
      data.min -= 5;
      data.max += 5;
      division = 2;
      valueRange = data.max - data.min;
    }
    double yInterval = valueRange / division;
    double yPos = yMaxCoordinate;
    double drawRange = yMaxCoordinate - yMinCoordinate;
    double yIntervalDraw = drawRange / division;
    for (int i = 0; i <= division; i++) {
      // 線
      path = new Path();
      path.moveTo((float) xMinCoordinate, (float) yPos);
      path.lineTo((float) xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(), (float) yPos);
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(1);
      paint.setColor(Color.WHITE);
      paint.setAlpha(80);
      paint.setPathEffect(new DashPathEffect(new float[] {3, 3, 3, 3}, 1));
      canvas.drawPath(path, paint);
      // 文字
      coStr = FXCommonUtil.parseStringByScale(coef,
          FXCommonUtil.getScale(chartData.getActivity(), chartData.getSymbolName()));
      paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setTextAlign(Paint.Align.RIGHT);
      paint.setTextSize(ScreenSizeConfig.getInstance().getAxisFontSize());
      paint.setColor(Color.WHITE);
      paint.setAlpha(150);
      canvas.drawText(coStr,
          (float) xMaxCoordinate + ScreenSizeConfig.getInstance().getXInterval(),
          (float) yPos + 15, paint);
      coef += yInterval;
      yPos -= yIntervalDraw;
    }
  }

  // ============================================================================
  // 2点を繋ぐ直線上のうち、座標(x, ?), 座標(?, y)を求める
  // (x1, y1), (x2, y2)が直線上にあるときの座標(floatX, ?), 座標(?, floatY)を求める
  // 3つの入力のうち、1つの座標を決定すると、直線上の座標(x, y)のもう一方の座標を求める
  // ============================================================================
  /**
   * (x1, y1), (x2, y2)が直線上にあるときの座標(floatX, ?)を求める
   *
   * @param point1 直線上の点1
   * @param point2 直線上の点2
   * @param floatX 求める点のx座標
   * @return y座標
   */
  protected float calcCrossPointY(final PointF point1, final PointF point2, final float floatX) {
    // Given a line through two points, returns the y coordinate where that line reaches x =
    // floatX.
    final float x1 = point1.x;
    final float y1 = point1.y;
    final float x2 = point2.x;
    final float y2 = point2.y;

    // 垂直または水平な場合、point2のy座標を返す
    if (x1 == x2 || y1 == y2) {
      return y2;
    }

    // ==================================================
    // y = m(x - x1) + y1 (m = (y2 - y1) / (x2 - x1))
    // ==================================================
    float floatY = (x1 - floatX) * (y2 - y1) / (x1 - x2) + y1;

    return floatY;
  }

  /**
   * Inverse of calcCrossPointY: returns the x coordinate where the line reaches y = floatY, and
   * returns point2's x for vertical or horizontal lines.
   */
  protected float calcCrossPointX(final PointF point1, final PointF point2, final float floatY) {
    final float x2 = point2.x;
    final float y2 = point2.y;
    final float x1 = point1.x;
    final float y1 = point1.y;

    // 垂直または水平な場合、point2のx座標を返す
    if (x1 == x2 || y1 == y2) {
      return x2;
    }

    // ==================================================
    // x = (y - y2) / ((y1 - y2) / (x1 - x2)) + x2
    // ==================================================
    float floatX = (floatY - y2) / ((y1 - y2) / (x1 - x2)) + x2;

    return floatX;
  }
}
