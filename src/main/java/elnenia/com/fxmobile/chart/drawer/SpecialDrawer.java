/*
 * Draws four special chart styles onto the inherited canvas: point-and-figure columns of X and O
 * boxes, a bar chart for the SINNE data, a kagi line, and a path that plots close price against
 * volume. draw runs the base drawer first and then hands off to one private method for the style.
 * Each method reads its named series from chartData and returns without drawing if a series is
 * missing or the lengths differ. It then walks startIndex to endIndex, turning values into pixels
 * with getVerticalPoint and the xMinCoordinate/xstep grid, and ends with an axis-drawing call.
 */
package elnenia.com.fxmobile.chart.drawer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

/**
 * Relies on chartData, techInfo, canvas, xstep and the min/max coordinate fields from GraphDrawer,
 * so they must be set before draw is called.
 */
public class SpecialDrawer extends GraphDrawer {
  public SpecialDrawer() {
    super();

  }

  /// <summary>
  /// グラフや以外特殊なものを描画する
  /// </summary>
  @Override
  public void draw(final Common.GraphStyleEnum gse) {
    // The base drawer runs first, so the style-specific drawing below is painted over its output.
    super.draw(gse);

    // Any other style gets only what super.draw produced.
    switch (gse) {
      case PF:
        drawPF();
        break;

      case SINNE:
        drawSinne();
        break;

      case KAGI:
        drawKagi();
        break;

      case RW:
        drawRW();
        break;
    }
  }

  /// <summary>
  /// PF描画
  /// </summary>
  private void drawPF() {
    DataValue draw_highData = chartData.getData("data_name_pf_draw_high");
    DataValue draw_lowData = chartData.getData("data_name_pf_draw_low");
    DataValue upDownFlg = chartData.getData("data_name_pf_up_down_flag");

    DataValue unitCount = chartData.getData("data_name_pf_unit_count");
    TechParam sub_PFtechParam = techInfo.getSubTechParam("sub_tech_name_pf");

    // If any series or the PF sub-parameter is missing, nothing is drawn.
    if (draw_highData == null || draw_lowData == null
        || upDownFlg == null || unitCount == null
        || sub_PFtechParam == null) {
      return;
    }

    // Each column reads the same index from all four series, so they must be non-empty and of
    // equal length.
    if (draw_highData.size() == 0
        || draw_highData.size() != draw_lowData.size()
        || draw_highData.size() != upDownFlg.size()
        || draw_highData.size() != unitCount.size()) {
      return;
    }

    int odStart = chartData.startIndex;
    int odEnd = chartData.endIndex;

    // The first sub-parameter divided by 100 gives the box height in price units.
    double baseValue = sub_PFtechParam.getParamByIndex(0);

    double max = chartData.max;
    double min = chartData.min;
    double baseUnitPer = baseValue / 100;

    // Converts the box height to pixels using pixels per price unit; for example, a parameter of 5
    // gives 0.05, and a 400 px plot over a price range of 2 gives 200 px per unit, so each box is
    // 10 px tall.
    double baseUnit = baseUnitPer * ((yMaxCoordinate - yMinCoordinate) / (max - min));
    // A zero or negative box height becomes 1 px.
    baseUnit = baseUnit <= 0.0 ? 1 : baseUnit;

    int currentStartIndex = odStart;

    double currentXStart = this.xMinCoordinate;
    double currentXEnd = xstep;

    // Each index becomes one column xstep wide, starting at xMinCoordinate.
    while (currentStartIndex <= odEnd) {
      // Stops early when the visible range runs past the end of the data.
      if (currentStartIndex >= draw_highData.size())
        break;

      double count = unitCount.numberAtIndex(currentStartIndex);
      double flag = upDownFlg.numberAtIndex(currentStartIndex);

      double drawFrom = draw_lowData.numberAtIndex(currentStartIndex);
      double drawTo = draw_highData.numberAtIndex(currentStartIndex);

      // A rising column starts at the low's y and stacks toward smaller y; a falling column starts
      // at the high's y and stacks toward larger y.
      float currentY = (float) (flag == (double) Common.PriceUpDownKbnEnum.PRICE_UP.ordinal() ?
          getVerticalPoint(drawFrom) : getVerticalPoint(drawTo));

      currentXEnd = currentXStart + xstep;

      if (flag == (double) Common.PriceUpDownKbnEnum.PRICE_UP.ordinal()) {
        // 上昇はXを積み上げる
        for (int i = 0; i < count; i++) {
          Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
          paint.setStyle(Paint.Style.STROKE);
          paint.setStrokeWidth(2);
          paint.setColor(Color.RED);

          Path path = new Path();

          // Each X is two diagonals crossing a box xstep wide and baseUnit tall.
          float startY = currentY;
          path.moveTo((float) currentXStart, startY);
          currentY -= baseUnit;
          path.lineTo((float) (currentXEnd), (float) (currentY));

          path.moveTo((float) (currentXStart), (float) (currentY));
          path.lineTo((float) (currentXEnd), startY);
          canvas.drawPath(path, paint);
        }
      }
      else {
        // 下落はOを積み下げる
        for (int i = 0; i < count; i++) {
          Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
          paint.setStyle(Paint.Style.STROKE);
          paint.setStrokeWidth(2);
          paint.setColor(Color.BLUE);

          // Each O is an oval inscribed in a box xstep wide and baseUnit tall.
          RectF rect = new RectF((float) currentXStart, (float) currentY
              , (float) (xstep + currentXStart), (float) (currentY + baseUnit));
          canvas.drawOval(rect, paint);

          currentY += baseUnit;
        }
      }

      currentXStart += xstep;
      currentStartIndex ++;
    }

    drawYOfTimeTech();
  }

  /// <summary>
  /// 新値足描画
  /// </summary>
  private void drawSinne() {
    DataValue sinneHighData = chartData.getData("data_name_sinne_high");
    DataValue sinneLowData = chartData.getData("data_name_sinne_low");
    DataValue sinneUpDownData = chartData.getData("data_name_sinne_up_down_flag");

    if (sinneHighData == null || sinneLowData == null || sinneUpDownData == null)
      return;

    if (sinneHighData.size() == 0
        || sinneHighData.size() != sinneLowData.size()
        || sinneHighData.size() != sinneUpDownData.size()) {
      return;
    }

    double currentXStart = this.xMinCoordinate;
    // This value is used as the bar width and stays equal to xstep.
    double currentXEnd = this.xstep;

    int currentIndex = chartData.startIndex;

    int endIndex = chartData.endIndex;

    while (currentIndex <= endIndex) {
      double upDownFlag = sinneUpDownData.numberAtIndex(currentIndex);
      double sinneLow = sinneLowData.numberAtIndex(currentIndex);
      double sinneHigh = sinneHighData.numberAtIndex(currentIndex);
      // The high's y is passed as the rectangle's top argument and the low's y as its bottom.
      float top = (float) getVerticalPoint(sinneLow);
      float bottom = (float) getVerticalPoint(sinneHigh);

      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.FILL);
      paint.setStrokeWidth(2);

      // The flag is stored as a double and compared with the ordinal of PRICE_UP; rising bars are
      // white and all others gray.
      if (upDownFlag == (double) Common.PriceUpDownKbnEnum.PRICE_UP.ordinal()) {
        //白
        paint.setColor(Color.rgb(255, 255, 255));
      }
      else {
        paint.setColor(Color.rgb(153, 153, 153));
      }

      canvas.drawRect((float) currentXStart, bottom, (float) (currentXStart + currentXEnd), top, paint);
      currentXStart += xstep;
      currentIndex++;
    }

    drawYOfTimeTech();
  }

  /// <summary>
  /// KAGI描画
  /// </summary>
  private void drawKagi() {
    DataValue highData = chartData.getData("data_name_kagi_high");
    DataValue lowData = chartData.getData("data_name_kagi_low");
    DataValue upDownData = chartData.getData("data_name_kagi_up_down_flag");
    if (highData == null || lowData == null || upDownData == null)
      return;
    if (highData.size() == 0 || highData.size() != lowData.size()|| highData.size() != upDownData.size())
      return;

    // Vertical kagi lines sit at column centres; for example, with xMinCoordinate 0 and xstep 20
    // they fall at 10, 30, 50.
    double currentX = this.xMinCoordinate + xstep * 0.5;

    int drawIndex = chartData.startIndex;
    int endIndex = chartData.endIndex;

    // One paint and one path are reused, with path reset and colour set before each segment.
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(2);

    Path path = new Path();

    // When startIndex is 0 these stay 0, so a first rising column with a positive high takes the
    // new-high branch and a first falling column with a positive low does not.
    double prevLowData = 0;
    double prevHighData = 0;

    double prevLowDataY = 0;
    double prevHighDataY = 0;

    // Starts from the column just before the visible range, so the first visible column's
    // comparisons continue from data off screen.
    if (drawIndex > 0){
      prevLowData = lowData.numberAtIndex(drawIndex - 1);
      prevHighData = highData.numberAtIndex(drawIndex - 1);

      prevLowDataY = getVerticalPoint(prevLowData);
      prevHighDataY = getVerticalPoint(prevHighData);
    }

    // Tracks whether the line is currently blue; it starts red whatever the earlier data was.
    boolean blue = false;
    while (drawIndex <= endIndex && drawIndex < highData.size()) {
      double lowDataValue = lowData.numberAtIndex(drawIndex);
      double highDataValue = highData.numberAtIndex(drawIndex);

      double lowDataValueY = getVerticalPoint(lowDataValue);
      double highDataValueY = getVerticalPoint(highDataValue);
      
      double updownFlag = upDownData.numberAtIndex(drawIndex);

      if (blue) {
        paint.setColor(Color.BLUE);
      }
      else {
        paint.setColor(Color.RED);
      }

      // A rising column draws a horizontal shoulder at its low, from the previous column's x (half
      // a step back on the first visible column), then a vertical line up to its high.
      if (updownFlag == (double) Common.PriceUpDownKbnEnum.PRICE_UP.ordinal()) {
        path.reset();
        if (drawIndex == chartData.startIndex){
          path.moveTo((float)(currentX - xstep / 2), (float) lowDataValueY);
        } else{
          path.moveTo((float)(currentX - xstep), (float) lowDataValueY);
        }
        path.lineTo((float) currentX, (float) lowDataValueY);

        canvas.drawPath(path, paint);

        // Passing the previous high turns the line red; if it was blue, only the part above the
        // previous high is red, e.g. previous high 110, low 100, high 115 gives blue from 100 to
        // 110 and red from 110 to 115.
        if (highData.numberAtIndex(drawIndex) > prevHighData) {
          if (blue){
            paint.setColor(Color.BLUE);
            path.reset();
            path.moveTo((float) currentX, (float) lowDataValueY);
            path.lineTo((float) currentX, (float) prevHighDataY);
            canvas.drawPath(path, paint);

            paint.setColor(Color.RED);
            path.reset();
            path.moveTo((float) currentX, (float) prevHighDataY);
          }
          else{
            path.reset();
            path.moveTo((float) currentX, (float) lowDataValueY);
          }

          path.lineTo((float) currentX, (float) highDataValueY);
          canvas.drawPath(path, paint);

          blue = false;
        } else{
          path.reset();
          path.moveTo((float) currentX, (float) lowDataValueY);

          path.lineTo((float) currentX, (float) highDataValueY);
          canvas.drawPath(path, paint);
        }
      } else{
        // A falling column mirrors the rising case, with the shoulder drawn at its high.
        path.reset();
        if (drawIndex == chartData.startIndex){
          path.moveTo((float)(currentX - xstep / 2), (float) highDataValueY);
        } else{
          path.moveTo((float)(currentX - xstep), (float) highDataValueY);
        }
        path.lineTo((float) currentX, (float) highDataValueY);
        canvas.drawPath(path, paint);

        // Dropping below the previous low turns the line blue; if it was red, red runs down to the
        // previous low and blue below it.
        if (lowData.numberAtIndex(drawIndex) < prevLowData){
          if (!blue){
            paint.setColor(Color.RED);
            path.reset();
            path.moveTo((float)(currentX), (float) highDataValueY);
            path.lineTo((float)(currentX), (float) prevLowDataY);
            canvas.drawPath(path, paint);

            paint.setColor(Color.BLUE);
            path.reset();
            path.moveTo((float)(currentX), (float) prevLowDataY);
          }
          else{
            path.reset();
            path.moveTo((float)(currentX), (float) highDataValueY);
          }

          path.lineTo((float) currentX, (float) lowDataValueY);
          canvas.drawPath(path, paint);

          blue = true;
        } else{
          path.reset();
          path.moveTo((float)(currentX), (float) highDataValueY);

          path.lineTo((float) currentX, (float) lowDataValueY);
          canvas.drawPath(path, paint);
        }
      }

      // Pixel positions are kept along with values, so the next column can split its line at the
      // previous extreme.
      prevLowData = lowDataValue;
      prevHighData = highDataValue;
      prevLowDataY = lowDataValueY;
      prevHighDataY = highDataValueY;

      drawIndex++;
      currentX += xstep;
    }

    drawYOfTimeTech();
  }

  /// <summary>
  /// 逆ウォッチ曲線描画
  /// </summary>
  private void drawRW() {
    DataValue closeData = chartData.getData("data_name_rw_close");
    DataValue volumeData = chartData.getData("data_name_rw_volume");

    if (closeData == null || volumeData == null)
      return;

    if (volumeData.size() == 0 || closeData.size() != volumeData.size())
      return;

    // Scaling uses each series' own max and min fields rather than chartData's.
    double closeMaxData = closeData.max;
    double closeMinData = closeData.min;
    double volumeMaxData = volumeData.max;
    double volumeMinData = volumeData.min;

    // If no index in range has both values non-NaN, volumeStartData stays -1 and nothing is drawn.
    double closeStartData = -1;
    double volumeStartData = -1;
    int index = chartData.startIndex;
    // 最初の有効なデータを始点にする
    for (; index <= chartData.endIndex; index++) {
      if (!Double.isNaN(closeData.numberAtIndex(index))
          && !Double.isNaN(volumeData.numberAtIndex(index))) {
        closeStartData = closeData.numberAtIndex(index);
        volumeStartData = volumeData.numberAtIndex(index);
        break;
      }
    }

    if (volumeStartData == -1)
      return;

    // Volume sets the horizontal position and close sets the vertical one.
    double currentStartX
         = getHorizontalPoint(volumeMaxData, volumeMinData, volumeStartData);
    double currentStartY = getVerticalPoint(closeMaxData, closeMinData, closeStartData);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(2);
    paint.setColor(Color.BLUE);

    // A circle of radius 5 marks the starting point.
    canvas.drawCircle((float) currentStartX, (float) currentStartY, 5, paint);

    Path path = new Path();
    path.moveTo((float) currentStartX, (float) currentStartY);

    double currentX = currentStartX;
    double currentY = currentStartY;

    // Continues from the index after the starting point found above.
    index++;
    while (index <= chartData.endIndex) {
      if (index >= closeData.size())
        break;

      double volume = volumeData.numberAtIndex(index);
      double close = closeData.numberAtIndex(index);

      currentX = getHorizontalPoint(volumeMaxData, volumeMinData, volume);
      currentY = getVerticalPoint(closeMaxData, closeMinData, close);

      // NaN points are skipped, so the path joins the valid points on either side of a gap.
      if (!Double.isNaN(currentX) && !Double.isNaN(currentY)) {
        path.lineTo((float) currentX, (float) currentY);
      }
      index++;
    }

    // The whole path is stroked once, after all points have been added.
    canvas.drawPath(path, paint);
    // 終点に四角を描く
    canvas.drawRect((float)(currentX - 2.5), (float)(currentY - 2.5), (float)(currentX + 2.5), (float)(currentY + 2.5), paint);
    // Unlike the other styles, this one passes its own series to drawXOfRW and drawYOfNoTimeTech
    // instead of calling drawYOfTimeTech.
    drawXOfRW(volumeData);
    drawYOfNoTimeTech(closeData);
  }
}
