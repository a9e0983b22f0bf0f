/*
 * Draws line-type technicals on top of the base drawer's coordinate mapping. draw lets the base
 * class set xstep first, then picks the style: polylines for each sub-technical, or three
 * retracement levels between the chart minimum and maximum. Any other style draws nothing. It
 * relies on setProperties and setTechInfo having run beforehand.
 */
package elnenia.com.fxmobile.chart.drawer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.ScreenSizeConfig;
import elnenia.com.fxmobile.chart.dataManager.Utility;

public class LineDrawer extends GraphDrawer {

  @Override
  public void draw(final Common.GraphStyleEnum style) {
    // Must run first, because drawSimpleLine spaces its points by the xstep set here.
    super.draw(style);

    switch (style) {
      case Simple:
        drawSimpleLine();
        break;
      case Fibonacchi:
        drawFibonacchi();
        break;
      default:
        break;
    }
  }

  /**
   * 単純な線のテクニカルを描画する
   */
  private void drawSimpleLine() {
    // Points run from startIndex to endIndex, stopping early at the end of each series.
    int startIndex = chartData.startIndex;
    int endIndex = chartData.endIndex;

    // 各サブテクニカル描画処理
    for (String techName : techInfo.getSubTechParams().keySet()) {
      // サブテクニカルのデータを取得する
      DataValue data = chartData.getData(Utility.getDataNameBySubTechName(techName));
      if (data == null) {
        // Returning here stops the whole loop, so sub-technicals after a missing series are not
        // drawn either.
        return;
      }

      // 線は点の中心に引く
      double xName = xMinCoordinate + xstep / 2.0;

      // 指定のテクニカルの描画色を取得する
      int color = techInfo.getSubTechParam(techName).getColor();
      // パス情報生成
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(2);
      paint.setColor(color);
      Path path = new Path();
      // 継続する曲線の開始判定フラグ
      boolean isCurveStarted = false;
      // データ描画点数分繰り返す
      for (int j = startIndex; j <= endIndex && j < data.size(); j++) {
        // 値を取得してY座標を求める
        final double value = data.numberAtIndex(j);
        // Each y uses the main chartData min/max range.
        final float floatY = (float) getVerticalPoint(value);
        // NaN values are skipped but x still advances; the next valid point joins with lineTo, so
        // gaps are bridged rather than broken.
        if (!Double.isNaN(value)) {
          if (!isCurveStarted) {
            path.moveTo((float) xName, floatY);
            isCurveStarted = true;
          } else {
            path.lineTo((float) xName, floatY);
          }
        }

        xName += xstep;
      }

      // A series whose values are all NaN or absent draws nothing.
      if (!path.isEmpty()) {
        canvas.drawPath(path, paint);
      }
    }
  }

  /**
   * Draws a full-height yellow vertical line at floatX.
   */
  private void drawStdLine(final float floatX) {
    // 線生成
    final Path path = new Path();
    path.moveTo(floatX, (float) yMinCoordinate);
    path.lineTo(floatX, (float) yMaxCoordinate);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setStrokeWidth(2);
    paint.setColor(Color.YELLOW);
    canvas.drawPath(path, paint);
  }

  private void drawFibonacchi() {
    // Each level sits at that fraction of min..max, measured up from the minimum. Example: min
    // 100, max 200 gives 138.2, 150 and 161.8.
    double valueRange = chartData.max - chartData.min;

    // 黄金分割価格算出用
    double highPoint382 = 0.382f;
    double highPoint500 = 0.5;
    double highPoint618 = 0.618f;

    // 高値安値間の価格に基づく黄金分割価格算出
    double hpPrice382 = valueRange * highPoint382 + chartData.min;
    double hpPrice500 = valueRange * highPoint500 + chartData.min;
    double hpPrice618 = valueRange * highPoint618 + chartData.min;

    // パス情報生成
    float floatY1 = (float) getVerticalPoint(hpPrice382);
    float floatY2 = (float) getVerticalPoint(hpPrice500);
    float floatY3 = (float) getVerticalPoint(hpPrice618);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setStrokeWidth(2);
    paint.setColor(Color.WHITE);
    paint.setTextSize(ScreenSizeConfig.getInstance().getAxisFontSize());
    Path path = new Path();

    // 3本の線と%文字列を描画する
    path.moveTo((float) xMinCoordinate, floatY1);
    path.lineTo((float) xMaxCoordinate, floatY1);
    path.moveTo((float) xMinCoordinate, floatY2);
    path.lineTo((float) xMaxCoordinate, floatY2);
    path.moveTo((float) xMinCoordinate, floatY3);
    path.lineTo((float) xMaxCoordinate, floatY3);
    // 線描画
    canvas.drawPath(path, paint);
    // 各文字列描画
    canvas.drawText("38.2%", (float) xMinCoordinate, floatY1, paint);
    canvas.drawText("50.0%", (float) xMinCoordinate, floatY2, paint);
    canvas.drawText("61.8%", (float) xMinCoordinate, floatY3, paint);
  }
}
