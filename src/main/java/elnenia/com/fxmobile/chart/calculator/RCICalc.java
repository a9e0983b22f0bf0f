/*
 * Computes the rank correlation index over a trailing period of closes. calculate picks or creates
 * the output series, trims its last value on update and reads the period from the first
 * sub-technical parameter. internalCalc pads NaN where no full window exists. For each later bar
 * it gets from calcDatePriceRanking the sum of squared differences between date rank and price
 * rank, and scales that sum.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

public class RCICalc {
	private RCICalc() {
		// nothing
	}
	/**
	 * RCI計算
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
			result = chartData.newData("data_name_rci");
		} else if (opType == Common.OpTypeEnum.OP_UPDATE) {
			result = chartData.getData("data_name_rci");
		}
		if (result == null) {
			return;
		}
		// updateの場合、最後のデータを削除
		if (opType == Common.OpTypeEnum.OP_UPDATE) {
			result.removeAtIndex(result.size() - 1);
		}

		TechParam techParam = techInfo.getSubTechParam("sub_tech_name_rci");
		// 計算
		int startPos = (int) techParam.getParamByIndex(0);
		internalCalc(startPos, closeValue, result);
	}
	/**
	 * RCI計算
	 * 
	 * @param startPos
	 * @param closeValue
	 * @param resultValue
	 * @return
	 */
	private static boolean internalCalc(int startPos, DataValue closeValue, DataValue resultValue) {

		double rciValue;
		double kijun;

		int size = closeValue.size();
		int resultSize = resultValue.size();

		// 計算できないの場合、戻る
		if (size <= resultSize) {
			return false;
		}

		// スタートポジション
		int calcStartPos = Math.max(resultSize - startPos + 1, 0);
		// エンドポジション
		int endPos = calcStartPos + startPos - 1;

		// 既存データ計算済み残り位置をnanで設定
		for (int i = resultSize; i < endPos && i < size; i++) {
			resultValue.add(Double.NaN);
		}
		// endPosからの位置でrci計算を行う
		// ループ
		for (int i = endPos; endPos < size && i <= size - 1; i++, endPos++) {

			rciValue = calcDatePriceRanking(startPos, closeValue, calcStartPos, i);

			kijun = 0;
			// A period of 1 would divide by zero, so 0 is stored instead.
			if (startPos != 1) {
				// Spearman form (1 - 6 * sum / (n(n²-1))) * 100. With period 3, rising closes give
				// a sum of 0 and so 100; falling closes give a sum of 8, 6 * 8 / 24 = 2, and so
				// -100.
				kijun = (rciValue * 6) / ((startPos * startPos - 1) * startPos);
				kijun = (1 - kijun) * 100;
			}
			resultValue.add(kijun);
			calcStartPos++;
		}
		return true;
	}

	/**
	 * Rci計算
	 * 
	 * @param numPeriod
	 * @param closeValue
	 * @param startPos
	 * @param endPos
	 * @return
	 */
	private static double calcDatePriceRanking(int numPeriod, DataValue closeValue, int startPos, int endPos) {

		// 日付順位と実現順位の計算
		double[][] rciData = new double[3][numPeriod]; // 一番目の行：日付順位、二番目の行：実現値、三番目の行：実現順位

		// 値をコピー
		for (int i = startPos, j; i <= endPos; i++) {
			j = i - startPos;
			rciData[0][j] = j + 1; // 一番目の行:1への番号を付ける
			rciData[1][j] = closeValue.numberAtIndex(i); // 二番目の行:実際値を入れる
			rciData[2][j] = rciData[0][j]; // 三番目の行、同じく値を入れて
		}

		// 値でのバブルソート
		for (int i = 0, j; i <= numPeriod - 1; i++) {
			for (j = numPeriod - 1; j > i; j--) {
				if (rciData[1][j] < rciData[1][j - 1]) {
					// 配列の値を交換
					double temp = rciData[1][j];
					rciData[1][j] = rciData[1][j - 1];
					rciData[1][j - 1] = temp;

					temp = rciData[0][j];
					rciData[0][j] = rciData[0][j - 1];
					rciData[0][j - 1] = temp;
				}
			}
		}

		// 同順位の平均順位を求める
		double rnkTotal = 0;
		int sameRnkCnt = 1;
		for (int i = 0, j; i < numPeriod; i++) {
			// A run of equal closes collects its positions in rnkTotal; when the run ends, every
			// member gets the run's mean, so closes 5, 5, 7 give price ranks 1.5, 1.5, 3.
			if (sameRnkCnt == 1 || (i != numPeriod - 1) && (rciData[1][i] == rciData[1][i + 1])) {
				if ((i != numPeriod - 1) && (rciData[1][i] == rciData[1][i + 1])) {
					rnkTotal += rciData[2][i];
					sameRnkCnt++;
				}
			} else {
				rnkTotal += rciData[2][i];
				// 同順位の平均順位を求める
				for (j = i; j > i - sameRnkCnt; j--) {
					rciData[2][j] = rnkTotal / sameRnkCnt; // 三行目にまた平均順位を入れる
				}

				rnkTotal = 0;
				sameRnkCnt = 1;
			}
		}

		// 日付順位と実現値順位の差(di)の2乗和の計算
		double rnkTotal2 = 0;
		for (int i = 0; i < numPeriod; i++) {
			rnkTotal2 += Math.pow(rciData[0][i] - rciData[2][i], 2);
		}
		return rnkTotal2;
	}
}
