/*
 * Draws chart overlays onto the inherited canvas: volume bars, volume-by-price rows, parabolic
 * dots, and trend lines with trade-signal arrows. draw picks one renderer by graph style. Each
 * renderer reads named series from chartData and maps values with the inherited getVerticalPoint
 * or getHorizontalPoint, stepping xstep per data slot. The trend-line renderer walks the data from
 * newest to oldest and links each up or down point to an earlier anchor. It extends that line to
 * the right and clips it horizontally through drawLine and its two helpers, which rely on the
 * inherited calcCrossPointX and calcCrossPointY.
 */
package elnenia.com.fxmobile.chart.drawer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

public class BarDrawer extends GraphDrawer {

	/**
	 * Arrow proportions in drawArrow: half of the arrow size sets the head's height and
	 * half-width, and a quarter sets the shaft's half-width.
	 */
	private static final double DOUBLE_HALF = 0.5d;
	private static final double DOUBLE_QUARTER = 0.25d;

	/**
	 * Caps the arrow size at twice this value (10) once half the slot width exceeds it.
	 */
	private static final int TREND_LINE_ARROW_RADIUS = 5;
	/**
	 * Upper bound on the trend-point dot radius in drawFillEllipse.
	 */
	private static final int TREND_LINE_ROUND_RADIUS = 3;

	@Override
	public void draw(Common.GraphStyleEnum gse) {
		// The superclass runs first; styles not listed in the switch get nothing extra from this
		// class.
		super.draw(gse);

		switch (gse) {
			case Vertical:
				drawVertical();
				break;
			case Horizontal:
				drawHorizontal();
				break;
			case DotBar:
				drawParabolic();
				break;
			case TrendLine:
				drawTrendLine();
				break;
		}
	}

	/**
	 * Draw vertical bar.
	 */
	private void drawVertical() {

		DataValue dataValueVolume = chartData.getData("volume");

		//変化タイプ
		DataValue dataValueChangeType = chartData.getData("data_name_up_down");

		//出来高データおよび変化タイプデータがない場合には、描画しない。
		if (dataValueVolume == null || dataValueChangeType == null) {
			// Both series must exist; the change-type series only limits how far the loop runs.
			return;
		}

		int sindex = chartData.startIndex;
		int eindex = chartData.endIndex;
		double volmax = dataValueVolume.max;

		// Each bar starts 15% into its slot and is 70% of xstep wide, leaving 15% on each side;
		// with xstep 10, a slot at x=0 gives a bar from 1.5 to 8.5.
		double nowX = xMinCoordinate + xstep * 0.15f;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(2f);

		// The loop stops at endIndex or at the end of the shorter series, whichever comes first,
		// so neither series is read past its size.
		for (int i = sindex; (i <= eindex && i < dataValueChangeType.size() && i < dataValueVolume.size()); i++) {

			double nowNumber = dataValueVolume.numberAtIndex(i);

			// Zero, negative and NaN volumes draw nothing but still advance nowX, so later bars
			// stay in their own slots.
			if (nowNumber <= 0 || Double.isNaN(nowNumber)) {

				nowX += xstep;
				continue;
			}

			// The scale runs from volmax down to 0. Each bar is filled from this top down to
			// yMaxCoordinate, so taller bars mean larger volume.
			float top = (float) this.getVerticalPoint(volmax, 0, nowNumber);
			paint.setColor(Color.parseColor("#804e1a"));

			canvas.drawRect((float) nowX, top, (float) (nowX + xstep * 0.7f), (float) yMaxCoordinate, paint);

			nowX += xstep;
		}
	}

	/**
	 * Draw horizontal bar.
	 */
	private void drawHorizontal() {

		DataValue upper = chartData.getData("data_name_volume_by_price_upper");
		DataValue lower = chartData.getData("data_name_volume_by_price_lower");
		DataValue bottom = chartData.getData("data_name_total_volume_by_price");
		// All three series must exist, and the size check below requires them to be row-aligned.
		if ((upper == null) || (lower == null) || (bottom == null)) {
			return;
		}
		int upperCount = upper.size();
		int lowerCount = lower.size();
		int bottomCount = bottom.size();
		if ((upperCount != lowerCount) || (upperCount != bottomCount)) {
			return;
		}

		// This is called before bottom.max is read, because every row's width below is scaled
		// against that max.
		bottom.resetMinMax();

		//初期表示場所
		double nowX = xMinCoordinate;

		TechParam tparam = techInfo.getSubTechParam("sub_tech_name_volume_by_price");
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		// The sub-technical parameter is used without a null check, so it must be registered
		// whenever the three series exist.
		paint.setColor(tparam.getColor());

		for (int i = 0; i < bottomCount; i++) {
			//出来高の上下のデータを取得する。
			double upVal = upper.numberAtIndex(i);
			double downVal = lower.numberAtIndex(i);
			// The upper and lower price bounds of row i become the rectangle's top and bottom y.
			double upD = getVerticalPoint(upVal);
			double downD = getVerticalPoint(downVal);
			//出来高のデータを取得する。
			double value = bottom.numberAtIndex(i);
			//出来高のデータが0の場合はスキップ処理
			if (value == 0) {
				continue;
			}
			//出来高の描画座標を求める。
			double target = getHorizontalPoint(bottom.max * 2, 0, value);

			//最小表示範囲より上の場合、最小表示範囲の座標に設定
			if (upD < yMinCoordinate) {
				upD = yMinCoordinate;
			}
			//最大表示範囲より下の場合、最大表示範囲の座標に設定
			if (downD > yMaxCoordinate) {
				downD = yMaxCoordinate;
			}
			//描画
			canvas.drawRect((float) nowX, (float) upD, (float) target, (float) downD, paint);
		}
	}

	/**
	 * Draw parabolic dots.
	 */
	private void drawParabolic() {

		DataValue psarValue = chartData.getData("data_name_parabolic");

		//変化タイプ
		DataValue dataValueChangeType = chartData.getData("data_name_parabolic_flag");

		//パラボリックデータおよび変化タイプデータがない場合には、描画しない。
		if (psarValue == null || dataValueChangeType == null ||
				(dataValueChangeType.size() != psarValue.size())) {
			return;
		}

		// Red up point style.
		Paint redPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		redPointPaint.setStyle(Paint.Style.STROKE);
		redPointPaint.setColor(Color.RED);

		// Green down point style.
		Paint greenPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		greenPointPaint.setStyle(Paint.Style.STROKE);
		greenPointPaint.setColor(Color.GREEN);

		// Dots are centred in each slot.
		double centerX = xMinCoordinate + xstep / 2d;
		int startIndex = chartData.startIndex;
		int endIndex = chartData.endIndex;

		// Define radius of point dot.
		double radius = 4.0d;
		// Narrow slots shrink the dot so neighbours do not overlap; with xstep 6 the radius
		// becomes 3 instead of 4.
		if (xstep < 8.0d) {
			radius = xstep / 2d;
		}

		for (int index = startIndex; (index <= endIndex && index < psarValue.size()); index++) {

			double value = psarValue.numberAtIndex(index);
			double flag = dataValueChangeType.numberAtIndex(index);
			// A missing value or flag skips the slot but keeps centerX aligned.
			if (Double.isNaN(value) || Double.isNaN(flag)) {
				centerX += xstep;
				continue;
			}

			// Draw dot by value and up/down flag.
			double drawPosY = getVerticalPoint(value);
			// The flag is compared with UP's ordinal. It gives a red outline for UP and a green
			// one for any other value.
			if (flag == Common.ChangeTypeEnum.UP.ordinal()) {
				canvas.drawCircle((float) centerX, (float) drawPosY, (float) radius, redPointPaint);
			} else {
				canvas.drawCircle((float) centerX, (float) drawPosY, (float) radius, greenPointPaint);
			}

			centerX += xstep;
		}
	}

	/**
	 * Draw trend line and trade signal.
	 */
	private void drawTrendLine() {

		DataValue closeData = chartData.getData("close");
		DataValue highData = chartData.getData("high");
		DataValue lowData = chartData.getData("low");
		DataValue upPointData = chartData.getData("data_name_trend_line_up_point");
		DataValue downPointData = chartData.getData("data_name_trend_line_down_point");

		// Close, high and low are read only when a line is extended, with no null check. They must
		// therefore exist whenever trend points do.
		if (upPointData == null || downPointData == null) {
			return;
		}

		// Without drawAll, only the newest up point and the newest down point search for an
		// anchor, because doStopUp and doStopDown turn true after the first of each.
		boolean drawAll = techInfo.isTrendLineDrawAll();
		boolean drawFlag = techInfo.isTrendLineDrawTradeFlag();

		Paint redLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		redLinePaint.setStyle(Paint.Style.STROKE);
		redLinePaint.setStrokeWidth(2.0f);
		redLinePaint.setColor(Color.RED);

		Paint blueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blueLinePaint.setStyle(Paint.Style.STROKE);
		blueLinePaint.setStrokeWidth(2.0f);
		blueLinePaint.setColor(Color.BLUE);

		int startIndex = chartData.startIndex;
		int endIndex = chartData.endIndex;

		// データ全体数
		int dataCount = upPointData.size();

		// 描画終了インデックスのX座標
		double endX = xScrollPos + xstep / 2d + xstep * (endIndex - startIndex);
		//終了インデックスを超え、点からの増線を行う必要がないフラグ(線が切れる)
		boolean doStopUp = false;
		//終了インデックスを超え、点からの増線を行う必要がないフラグ(線が切れる)
		boolean doStopDown = false;
		//線の座標
		float lineFx, lineFy, lineTx, lineTy;
		// データの最大インデックスを取得
		int wdatai = dataCount - 1;
		// nowX starts at the newest data index, which can lie right of endX when data runs past
		// the visible end. It drops by xstep per iteration as i walks back.
		double nowX = xScrollPos + xstep / 2d + xstep * (dataCount - startIndex - 1);

		// 点から論理的に垂直に伸びる線の記録
		PointF basePoint, dirPoint;

		for (int i = wdatai; i >= 0; --i) {

			// 上昇線判定

			//現在位置の上昇点データと下降点データを取得
			double nowUpData = upPointData.numberAtIndex(i);
			final double downTrendNumber = downPointData.numberAtIndex(i);

			// An up point takes precedence: when both series have a value at i, the down point is
			// ignored.
			if (!Double.isNaN(nowUpData)) {

				//nowUpDataを抽出した位置のyの値
				final double nowY = getVerticalPoint(nowUpData);

				// 上昇点データがある場合は表示

				if (nowX <= endX) {
					// Up dots are drawn only up to endX; down dots below have no such check.
					this.drawFillEllipse(nowX, nowY, xstep, Common.ChangeTypeEnum.UP);
				}

				//一つ位置を過去に移動
				double fromX = nowX - xstep;
				// fromX moves one slot left for every k passed, so it always matches index k.
				double fromY = 0;
				//点と線を引くことができるかどうか
				boolean isDrawLine = false;

				//過去の上昇点を示す場所を探す
				for (int k = i - 1; k >= 0 && (drawAll || !doStopUp); k--) {

					final double tmpPreviousUpPoint = upPointData.numberAtIndex(k);
					if (Double.isNaN(tmpPreviousUpPoint)) {
						fromX -= xstep;
						continue;
					}
					// The anchor is the first earlier up point with a strictly greater value;
					// lower or equal ones are passed over.
					if (tmpPreviousUpPoint > nowUpData) {
						//もし一つ前の点が表示範囲に無い場合
						if (fromX > endX) {
							break;
						} else {
							//比較対象位置のyの値
							fromY = getVerticalPoint(tmpPreviousUpPoint);

							lineFx = (float) nowX;
							lineFy = (float) nowY;
							lineTx = (float) fromX;
							lineTy = (float) fromY;

							drawLine(lineFx, lineFy, lineTx, lineTy, (float) this.xMinCoordinate,
									(float) this.xMaxCoordinate, (float) this.yMinCoordinate,
									(float) this.yMaxCoordinate, redLinePaint);

							//線を引いたフラグ設定
							isDrawLine = true;
							break;
						}
					} else {
						//一つ位置を過去に移動
						fromX -= xstep;
					}
				}

				//線を引くことができる場合
				if (isDrawLine) {
					//二つの位置座標を設定する。(判定のため位置情報を比較する)
					basePoint = new PointF((float) nowX, (float) nowY);
					dirPoint = new PointF((float) fromX, (float) fromY);
					//基準点の一つ現在位置に移動
					double checkX = nowX + xstep;

					//二つの位置を通る直線の位置情報を算出するため二つの位置情報を設定する。
					for (int k = i + 1; k < dataCount; k++) {

						//新たな上昇状況が発生した場合は、点と前の点を引くの線を点の位置まで引く。
						double checkUpTrendP = upPointData.numberAtIndex(k);
						// A newer up point ends the extension. The line runs only three slots past
						// the current point; with nowX 100 and xstep 10 it ends at x = 130.
						if (!Double.isNaN(checkUpTrendP)) {
							lineFx = (float) (nowX + xstep * 3.0);
							lineFy = (float) (calcCrossPointY(basePoint, dirPoint, lineFx));
							lineTx = (float) (nowX);
							lineTy = (float) (nowY);
							drawLine(lineFx, lineFy, lineTx, lineTy, (float) this.xMinCoordinate,
									(float) this.xMaxCoordinate, (float) this.yMinCoordinate,
									(float) this.yMaxCoordinate, redLinePaint);
							break;
						}

						//まだ上昇状況が発生していない場合は、二つの状況立会の場合のみ、二つの上昇点を迂回の線を引く
						else {
							//点と線の位置を比較し、線の位置の方が上の場合は、終値のデータを取得し、二つの位置を通る直線の終値のデータを比較する
							double closeData_ = closeData.numberAtIndex(k);
							double closeY = getVerticalPoint(closeData_);
							double lineData_ = calcCrossPointY(basePoint, dirPoint, (float) checkX);

							//点と線の位置を比較し、線の位置の方が下の場合
							if (lineData_ > closeY) {
								//もし、左側の部分にある場合は矢印を引く
								if (checkX < xMaxCoordinate) {
									//安値データの取得と安値データの位置を取得し、矢印を引く表示
									double lowValue = lowData.numberAtIndex(k);
									double yData = getVerticalPoint(lowValue);
									if (drawFlag) {
										drawArrow(checkX, yData, xstep, Common.ChangeTypeEnum.UP);
									}
								}

								//最終到着セルかどうか
								if (!doStopUp) {
									//最終到着セルと設定
									double distanceX = (wdatai - k);
									checkX += xstep * distanceX;
									doStopUp = true;
								} else {
									checkX += xstep;
								}

								// 線と右辺の交差位置計算
								lineTx = (float) (checkX);
								lineTy = (float) calcCrossPointY(basePoint, dirPoint, lineTx);

								//線と右辺の交差位置が最下部より下の場合
								if (lineTy > yMaxCoordinate) {
									double yUndef = yMaxCoordinate;
									lineTx = (float) calcCrossPointX(basePoint, dirPoint, (float) yUndef);
									lineTy = (float) (yUndef);
								}

								// 右辺
								lineFx = lineTx;
								lineFy = lineTy;
								lineTx = (float) nowX;
								lineTy = (float) nowY;
								drawLine(lineFx, lineFy, lineTx, lineTy, (float) this.xMinCoordinate,
										(float) this.xMaxCoordinate, (float) this.yMinCoordinate,
										(float) this.yMaxCoordinate, redLinePaint);
								break;
							}
							//終値の線より、下の場合
							else {
								//最終到着セルかどうか
								if (!doStopUp && wdatai == k) {
									//一つ先のセルx座標へ
									double distanceX = (wdatai - k);
									checkX += xstep * distanceX;
									lineFx = (float) (checkX);
									lineFy = (float) (lineData_);
									lineTx = (float) nowX;
									lineTy = (float) nowY;
									drawLine(lineFx, lineFy, lineTx, lineTy, (float) this.xMinCoordinate,
											(float) this.xMaxCoordinate, (float) this.yMinCoordinate,
											(float) this.yMaxCoordinate, redLinePaint);
									doStopUp = true;
								}
								checkX += xstep;
							}
						}

					}
				}

				// Marks that the newest up point was handled, which limits older up points unless
				// drawAll is set.
				if (!doStopUp) {
					doStopUp = true;
				}

			} else if (!Double.isNaN(downTrendNumber)) {

				// 下降点データがある場合は表示
				double nowY = getVerticalPoint(downTrendNumber);
				// Down dots are drawn regardless of endX.
				this.drawFillEllipse(nowX, nowY, xstep, Common.ChangeTypeEnum.DOWN);

				//一つ位置を過去に移動
				double fromX = nowX - xstep;
				double fromY = 0;

				//点と線を引くことができるかどうか
				boolean isDrawLine = false;

				//過去の下降点を示す場所を探す
				for (int k = i - 1; k >= 0 && (drawAll || !doStopDown); k--) {

					final double tmpPreviousDownPoint = downPointData.numberAtIndex(k);

					if (Double.isNaN(tmpPreviousDownPoint)) {
						fromX -= xstep;
						continue;
					}

					// A down point anchors to the first earlier down point with a strictly lower
					// value.
					if (tmpPreviousDownPoint < downTrendNumber) {

						//もし一つ前の点が表示範囲に無い場合
						if (fromX > endX) {
							break;
						} else {

							//比較対象座標計算
							fromY = getVerticalPoint(tmpPreviousDownPoint);

							lineFx = (float) nowX;
							lineFy = (float) nowY;
							lineTx = (float) fromX;
							lineTy = (float) fromY;

							//点から次の点への線を引く
							drawLine(lineFx, lineFy, lineTx, lineTy, (float) this.xMinCoordinate,
									(float) this.xMaxCoordinate, (float) this.yMinCoordinate,
									(float) this.yMaxCoordinate, blueLinePaint);

							isDrawLine = true;
							break;
						}
					} else {
						//一つ位置を過去に移動
						fromX -= xstep;
					}
				}
				//線を引くことができる場合
				if (isDrawLine) {
					//二つの位置座標を設定する。(判定のため位置情報を比較する)
					basePoint = new PointF((float) nowX, (float) nowY);
					dirPoint = new PointF((float) fromX, (float) fromY);

					//基準点の一つ現在位置に移動
					double checkX = nowX + xstep;

					//二つの位置を通る直線の位置情報を算出するため二つの位置情報を設定する。
					for (int k = i + 1; k < dataCount; k++) {

						//新たな下降状況が発生した場合は、点と前の点を引くの線を点の位置まで引く。
						double checkUpTrendP = downPointData.numberAtIndex(k);
						if (!Double.isNaN(checkUpTrendP)) {
							lineFx = (float) (nowX + xstep * 3.0);
							lineFy = (float) (calcCrossPointY(basePoint, dirPoint, lineFx));
							lineTx = (float) (nowX);
							lineTy = (float) (nowY);
							drawLine(lineFx, lineFy, lineTx, lineTy, (float) this.xMinCoordinate,
									(float) this.xMaxCoordinate, (float) this.yMinCoordinate,
									(float) this.yMaxCoordinate, blueLinePaint);
							break;
						}

						//まだ下降状況が発生していない場合は、二つの状況立会の場合のみ、二つの下降点を迂回の線を引く
						else {
							//点と線の位置を比較し、線の位置の方が上の場合は、終値のデータを取得し、二つの位置を通る直線の終値のデータを比較する
							double closeData_ = closeData.numberAtIndex(k);
							double closeY = getVerticalPoint(closeData_);
							double lineData_ = calcCrossPointY(basePoint, dirPoint, (float) checkX);

							//点と線の位置を比較し、線の位置の方が上の場合
							if (lineData_ < closeY) {
								//もし、左側の部分にある場合は矢印を引く
								if (checkX < xMaxCoordinate) {
									//高値データの取得と高値データの位置を取得し、矢印を引く表示
									double upData = highData.numberAtIndex(k);
									double yData = getVerticalPoint(upData);
									if (drawFlag) {
										drawArrow(checkX, yData, xstep, Common.ChangeTypeEnum.DOWN);
									}
								}

								//最終到着セルかどうか
								if (!doStopDown) {
									//最終到着セルと設定
									double distanceX_ = (wdatai - k);
									checkX += xstep * distanceX_;
									doStopDown = true;
								} else {
									checkX += xstep;
								}

								// 線と右辺の交差位置計算
								lineTx = (float) (checkX);
								lineTy = (float) (calcCrossPointY(basePoint, dirPoint, lineTx));

								//線と右辺の交差位置が最上部より上の場合
								if (lineTy < yMinCoordinate) {
									double yUndef = yMinCoordinate;
									lineTx = (float) (calcCrossPointX(basePoint, dirPoint, (float) yUndef));
									lineTy = (float) (yUndef);
								}

								// 右辺
								lineFx = lineTx;
								lineFy = lineTy;
								lineTx = (float) nowX;
								lineTy = (float) nowY;

								// 点から点への線を上で求めた線まで引く線
								drawLine(lineFx, lineFy, lineTx, lineTy, (float) this.xMinCoordinate,
										(float) this.xMaxCoordinate, (float) this.yMinCoordinate,
										(float) this.yMaxCoordinate, blueLinePaint);
								break;
							}
							//終値の線より上の場合
							else {
								//最終到着セルかどうか
								if (!doStopDown && wdatai == k) {
									//一つ先のセルx座標へ
									double distanceX_ = (wdatai - k);
									checkX += xstep * distanceX_;
									//線の点情報を設定
									lineFx = (float) (checkX);
									lineFy = (float) (lineData_);
									lineTx = (float) nowX;
									lineTy = (float) nowY;
									//点から次の点への線を引く
									drawLine(lineFx, lineFy, lineTx, lineTy, (float) this.xMinCoordinate,
											(float) this.xMaxCoordinate, (float) this.yMinCoordinate,
											(float) this.yMaxCoordinate, blueLinePaint);
									doStopDown = true;
								}
								//一つ先のセルx座標へ
								checkX += xstep;
							}
						}
					}
				}

				// Marks that the newest down point was handled.
				if (!doStopDown) {
					doStopDown = true;
				}
			}

			//現在のX座標を更新する。
			nowX -= xstep;
		}
	}

	/**
	 * Draw ellipse.
	 */
	private void drawFillEllipse(double x, double y, double barAreaWidth, Common.ChangeTypeEnum type) {

		// The radius is half the slot width, capped at 3; a width of 4 gives 2, and a width of 10
		// gives 3.
		double radius = (barAreaWidth / 2);
		//点の半径の最大はTREND_LINE_ROUND_RADIUS
		radius = (TREND_LINE_ROUND_RADIUS > radius) ? radius : TREND_LINE_ROUND_RADIUS;

		Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		redPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		redPaint.setColor(Color.RED);

		Paint bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bluePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		bluePaint.setColor(Color.BLUE);

		//点を描画
		if (type == Common.ChangeTypeEnum.UP) {
			// An UP dot sits one radius above y and a DOWN dot one radius below, so each touches
			// its point from one side.
			canvas.drawCircle((float) x, (float) (y - radius), (float) radius, redPaint);
		} else if (type == Common.ChangeTypeEnum.DOWN) {
			canvas.drawCircle((float) x, (float) (y + radius), (float) radius, bluePaint);
		}
	}

	/**
	 * Draw arrow.
	 */
	private void drawArrow(double x, double y, double barAreaWidth, Common.ChangeTypeEnum type) {

		double arrowLimit = barAreaWidth;

		// 矢印の大きさの上限
		arrowLimit = (arrowLimit / 2 > TREND_LINE_ARROW_RADIUS) ? TREND_LINE_ARROW_RADIUS * 2 : arrowLimit;

		Path p = new Path();

		Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		redPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		redPaint.setColor(Color.RED);

		Paint bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bluePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		bluePaint.setColor(Color.BLUE);

		if (type == Common.ChangeTypeEnum.UP) {
			//点描画
			double tmpTup = y + arrowLimit * DOUBLE_HALF;
			p.moveTo((float) x, (float) tmpTup);
			double tmpBup_x1 = x - arrowLimit * DOUBLE_HALF;
			double tmpBup_y1 = tmpTup + arrowLimit * DOUBLE_HALF;
			double tmpBup_x2 = x + arrowLimit * DOUBLE_HALF;
			double tmpBup_y2 = tmpTup + arrowLimit * DOUBLE_HALF;

			p.lineTo((float) tmpBup_x1, (float) tmpBup_y1);
			p.lineTo((float) tmpBup_x2, (float) tmpBup_y2);
			p.lineTo((float) x, (float) tmpTup);
			canvas.drawPath(p, redPaint);
			//四角を描画
			double allW = (x - arrowLimit * DOUBLE_QUARTER);

			float left = (float) allW;
			float top = (float) tmpBup_y2;
			float right = (float) (x + arrowLimit * DOUBLE_QUARTER);
			float bottom = (float) (tmpTup + (arrowLimit * 1.25));

			canvas.drawRect(left, top, right, bottom, redPaint);

		} else if (type == Common.ChangeTypeEnum.DOWN) {

			// The DOWN arrow mirrors this above y. With size 10 and y 100, the apex is at 95, the
			// base at 90, and the shaft runs from 82.5 to 90.
			double tmpTdown = y - arrowLimit * DOUBLE_HALF;
			p.moveTo((float) x, (float) tmpTdown);
			double tmpBdown_x1 = x - arrowLimit * DOUBLE_HALF;
			double tmpBdown_y1 = tmpTdown - arrowLimit * DOUBLE_HALF;
			double tmpBdown_x2 = x + arrowLimit * DOUBLE_HALF;
			double tmpBdown_y2 = tmpTdown - arrowLimit * DOUBLE_HALF;

			p.lineTo((float) tmpBdown_x1, (float) tmpBdown_y1);
			p.lineTo((float) tmpBdown_x2, (float) tmpBdown_y2);
			p.lineTo((float) x, (float) tmpTdown);
			canvas.drawPath(p, bluePaint);

			//四角を描画

			float left = (float) (x - arrowLimit * DOUBLE_QUARTER);
			float top = (float) (tmpTdown - arrowLimit * 1.25);
			float right = (float) (x + arrowLimit * DOUBLE_QUARTER);
			float bottom = (float) tmpBdown_y2;

			canvas.drawRect(left, top, right, bottom, bluePaint);

		}
	}

	/**
	 * Draw line clipped to the horizontal drawing range.
	 */
	private void drawLine(float fromX, float fromY, float toX, float toY, float minX, float maxX, float minY,
			float maxY, Paint paint) {

		Path path = new Path();
		PointF toPoint = new PointF(toX, toY);
		PointF fromPoint = new PointF(fromX, fromY);

		//両端とも表示範囲内
		if (fromX >= minX && fromX <= maxX && toX >= minX && toX <= maxX) {
			path.moveTo(fromX, fromY);
			path.lineTo(toX, toY);
			canvas.drawPath(path, paint);
		}
		//両端とも表示範囲外
		else if (toX < minX && fromX > maxX) {
			draw2Point2OutRange(toPoint, fromPoint, minY, maxY, minX, maxX, paint);
		}
		//片方のみ表示範囲外
		else if (toX < minX && fromX >= minX && fromX <= maxX || toX >= minX && toX <= maxX && fromX > maxX) {
			// The left point goes in as first and the right point as second.
			draw2Point1OutRange(toPoint, fromPoint, minY, maxY, minX, maxX, paint);
		}
	}

	/**
	 * Draw line whose one end is out of the drawing range.
	 */
	private void draw2Point1OutRange(PointF first, PointF second, float minY, float maxY, float minX, float maxX,
			Paint paint) {

		Path path = new Path();
		float endX;
		float endY;

		// The first point is inside the plot on both axes, so the line starts there and is cut at
		// the right edge or the top or bottom edge.
		if (first.x >= minX && first.x <= maxX && first.y <= maxY && first.y >= minY) {
			path.moveTo(first.x, first.y);
			endX = maxX;
			endY = minY;
			if (second.x <= maxX) {
				if (second.y < minY) {
					endX = calcCrossPointX(second, first, minY);
				} else if (!(second.y > maxY)) {
					endY = 0.0F;
					endX = 0.0F;
				} else {
					endX = calcCrossPointX(second, first, maxY);
					endY = maxY;
				}
			} else {
				// The end is the line's y at maxX, or the spot where the line meets minY or maxY
				// if that y falls outside the plot.
				float crossY = calcCrossPointY(second, first, maxX);
				if (crossY < minY) {
					endX = calcCrossPointX(second, first, minY);
				} else if (!(crossY > maxY)) {
					endY = crossY;
				} else {
					endX = calcCrossPointX(second, first, maxY);
					endY = maxY;
				}
			}
			path.lineTo(endX, endY);
			canvas.drawPath(path, paint);
		} else if (second.x >= minX && second.x <= maxX && second.y <= maxY && second.y >= minY) {
			path.moveTo(second.x, second.y);
			endX = minX;
			endY = minY;
			if (first.x >= minX) {
				if (first.y < minY) {
					endX = calcCrossPointX(second, first, minY);
				} else if (!(first.y > maxY)) {
					endY = 0.0F;
					endX = 0.0F;
				} else {
					endX = calcCrossPointX(second, first, maxY);
					endY = maxY;
				}
			} else {
				float crossY = calcCrossPointY(second, first, minX);
				if (crossY < minY) {
					endX = calcCrossPointX(second, first, minY);
				} else if (!(crossY > maxY)) {
					endY = crossY;
				} else {
					endX = calcCrossPointX(second, first, maxY);
					endY = maxY;
				}
			}
			path.lineTo(endX, endY);
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * Draw line whose both ends are out of the drawing range.
	 */
	private void draw2Point2OutRange(PointF first, PointF second, float minY, float maxY, float minX, float maxX,
			Paint paint) {

		// These are the line's y values at the left and right edges of the plot.
		float startY = calcCrossPointY(second, first, minX);
		float endY = calcCrossPointY(second, first, maxX);

		// Nothing is drawn when the two edge y values lie beyond opposite vertical bounds.
		if (startY > maxY && endY < minY || startY < minY && endY > maxY) {
			return;
		}

		// An edge y beyond the top or bottom is moved along the line to where it meets that bound;
		// otherwise the segment starts at the left edge.
		float startX = minX;
		if (startY > maxY) {
			startX = calcCrossPointX(second, first, maxY);
			startY = maxY;
		} else if (startY < minY) {
			startX = calcCrossPointX(second, first, minY);
			startY = minY;
		}

		// The same clamping is applied at the right edge.
		float endX = maxX;
		if (endY > maxY) {
			endX = calcCrossPointX(second, first, maxY);
			endY = maxY;
		} else if (endY < minY) {
			endX = calcCrossPointX(second, first, minY);
			endY = minY;
		}

		Path path = new Path();
		path.moveTo(startX, startY);
		path.lineTo(endX, endY);
		canvas.drawPath(path, paint);
	}

}
