/*
 * Computes the relative strength index of closes over a trailing period. calculate picks or
 * creates the output series, trims its last value on update and reads the period from the first
 * sub-technical parameter. internalCalc splits each close-to-close change into a gain and a loss.
 * It keeps running sums of both over a sliding window and stores the gains as a share of total
 * movement.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

public class RSICalc {
	// 定数
	private static final double CONST_DOUBLE_HUNDRED = 100; // 100
	/**
	 * Stored when the window holds no gain and no loss, since the ratio would be 0 / 0.
	 */
	private static final double CONST_DOUBLE_FIFTY = 50; // 50
	private RSICalc() {
		// nothing
	}
	/**
	 * RSI計算
	 * 
	 * @param techInfo
	 * @param chartData
	 * @param opType
	 */
	public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {
		if (chartData == null) {
			return;
		}
		DataValue closeValue = chartData.getData("close");

		// 終値データはない場合エラー
		if (closeValue == null) {
			return;
		}

		DataValue result = null;
		if (opType == Common.OpTypeEnum.OP_RESET) {
			result = chartData.newData("data_name_rsi");
		} else if (opType == Common.OpTypeEnum.OP_UPDATE) {
			result = chartData.getData("data_name_rsi");
		}
		if (result == null) {
			return;
		}
		// updateの場合、最後のデータを削除
		if (opType == Common.OpTypeEnum.OP_UPDATE) {
			result.removeAtIndex(result.size() - 1);
		}

		TechParam techParam = techInfo.getSubTechParam("sub_tech_name_rsi");
		// 計算
		int startPos = (int) techParam.getParamByIndex(0);
		internalCalc(startPos, closeValue, result);
	}
	/**
	 * 内部計算
	 * 
	 * @param startPos
	 * @param closeValue
	 * @param resultValue
	 */
	private static void internalCalc(int startPos, DataValue closeValue, DataValue resultValue) {

		int size = closeValue.size();
		int resultSize = resultValue.size();
		double[] up = new double[size]; // 上昇すれば、数値を差し込み
		double[] down = new double[size]; // 下降すれば、数値を差し込み
		double upDownSum, downSum;
		int iRsiStartPos;

		if (size <= resultSize) {
			return;
		}

		// 値初期化
		for (int i = 0; i < size; i++) {
			// Bars before the first window to compute, the first bar and bars next to a NaN close
			// get NaN in both arrays and are left out of the sums.
			if ((i < resultSize - startPos + 1) || (i == 0) || Double.isNaN(closeValue.numberAtIndex(i))
					|| Double.isNaN(closeValue.numberAtIndex(i - 1))) {
				up[i] = Double.NaN;
				down[i] = Double.NaN;
			} else if (closeValue.numberAtIndex(i) > closeValue.numberAtIndex(i - 1)) {
				// 上昇判断
				up[i] = closeValue.numberAtIndex(i) - closeValue.numberAtIndex(i - 1);
				down[i] = 0;
			} else if (closeValue.numberAtIndex(i) < closeValue.numberAtIndex(i - 1)) {
				// 下降判断
				up[i] = 0;
				down[i] = closeValue.numberAtIndex(i - 1) - closeValue.numberAtIndex(i);
			} else {
				up[i] = 0;
				down[i] = 0;
			}
		}

		// 開始位置決定
		iRsiStartPos = Math.max(resultSize - startPos + 1, 0);

		// 必要な期間のデータがある位置へ遷移
		while (iRsiStartPos < size) {
			if (Double.isNaN(up[iRsiStartPos]) || Double.isNaN(down[iRsiStartPos])) {
				resultValue.add(Double.NaN);
			} else {
				break;
			}
			iRsiStartPos++;
		}

		// 合計されるカウンタ
		int k = resultValue.size();
		// 上昇合計
		double upSum = Double.NaN;
		// 下降合計
		downSum = Double.NaN;

		// rsi計算サイクル
		for (int i = k, j; i < size; i++) {
			j = i - startPos;
			// A window spans j + 1 to i. The bar gets NaN until i reaches period minus one, or
			// while the oldest bar of the window has no gain.
			if (j + 1 < 0) {
				resultValue.add(Double.NaN);
				continue;
			}
			if (Double.isNaN(up[j + 1]) || Double.isNaN(down[j + 1])) {
				resultValue.add(Double.NaN);
				continue;
			}
			// first time sum the whole period, afterwards add the newest and subtract the oldest
			if (Double.isNaN(upSum)) {
				upSum = 0;
				downSum = 0;
				for (k = j + 1; k <= i; k++) {
					if (!Double.isNaN(up[k])) {
						upSum += up[k];
					}
					if (!Double.isNaN(down[k])) {
						downSum += down[k];
					}
				}
			} else {
				// A NaN gain at the newest bar makes the sums NaN, so that bar stores NaN and the
				// next bar rebuilds the sums from scratch, skipping NaN entries.
				upSum += up[i];
				downSum += down[i];
				if (!Double.isNaN(up[j])) {
					upSum -= up[j];
				}
				if (!Double.isNaN(down[j])) {
					downSum -= down[j];
				}
			}
			upDownSum = upSum + downSum;
			if (upDownSum == 0) {
				resultValue.add(CONST_DOUBLE_FIFTY);
			} else {
				// For example, gains totalling 6 and losses totalling 2 give 100 * 6 / 8 = 75.
				resultValue.add(CONST_DOUBLE_HUNDRED * upSum / upDownSum);
			}
		}
	}
}
