/*
 * Builds a volume-by-price histogram for the bars between chartData.startIndex and endIndex.
 * calculate checks the inputs and recreates three parallel output series. It then copies the range
 * into arrays, which processDataBeforeCalc cleans and sorts by close. calcTotalVolByPrice sweeps
 * the sorted closes once, summing volume into fixed-width price buckets. Each bucket adds one
 * entry to each of the volume-total, upper-bound and lower-bound series, so their indices match.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;
import elnenia.com.fxmobile.util.FXCommonUtil;

/**
 * 価格帯別出来高の計算クラス
 * 
 * 指標名： 価格帯別出来高
 */
public class TotalVolumeByPriceCalc
{
	private TotalVolumeByPriceCalc()
	{
		
	}
	
	/**
	 * opType is ignored, so every call rebuilds the histogram from scratch for the current range.
	 */
	public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType)
	{
		if (null==chartData)
		{
			return;
		}
		
		// 必要なデータをgetする
		DataValue closeData = chartData.getData("close");
		DataValue volumeData = chartData.getData("volume");
		
		// Close and volume are read at the same indices, so their lengths must match.
		if (null == closeData || null == volumeData || closeData.size() != volumeData.size())
		{
			return;
		}
		
		// At least two bars are required; a one-bar range returns here.
		if ((chartData.startIndex < 0) || 
				(chartData.endIndex < 0) ||
				(chartData.startIndex >= chartData.endIndex))// StartIdx<EndIdx有効
		{
			return;
		}
		
		//格納する用データ
		DataValue totalVbpData = chartData.newData("data_name_total_volume_by_price");
		DataValue vbpUpperData = chartData.newData("data_name_volume_by_price_upper");
		DataValue vbpLowerData = chartData.newData("data_name_volume_by_price_lower");
		
		if (null == totalVbpData || null == vbpUpperData || null == vbpLowerData)
		{
			return;
		}
		
		// The range is inclusive: startIndex 10 and endIndex 19 give 10 elements.
		int dataSize = chartData.endIndex - chartData.startIndex + 1 ;
		double[] closeForPriceCalc = new double[dataSize];
		double[] volumeForPriceCalc = new double[dataSize];
		
		processDataBeforeCalc(closeData, volumeData,closeForPriceCalc, volumeForPriceCalc, chartData.startIndex, chartData.endIndex);
		
		// calc step
		TechParam techParam = techInfo.getSubTechParam("sub_tech_name_volume_by_price");
		// The parameter is divided by 10 to the power of the scale FXCommonUtil.getScale returns
		// for the symbol: a parameter of 5 with scale 3 gives a step of 0.005.
		double step = techParam.getParamByIndex(0) / Math.pow(10.0, FXCommonUtil.getScale(chartData.getActivity(), chartData.getSymbolName())); 
		
		calcTotalVolByPrice(step,
							totalVbpData,
							vbpUpperData,
							vbpLowerData,
							closeForPriceCalc,
							volumeForPriceCalc);
		
	}
	
	/**
	 * 価格別出来高の計算を行う関数
	 * @param step
	 * 		1格子の幅
	 * @param totalVbpData
	 * 		各格子ごとの出来高を保持する変数
	 * @param vbpUpperData
	 * 		各格子の上限値を保持する変数
	 * @param vbpLowerData
	 * 		各格子の下限値を保持する変数
	 * @param closeForPriceCalc
	 * 		昇順にソート済みの終値
	 * @param volumeForPriceCalc
	 * 		出来高のデータ
	 */
	private static void calcTotalVolByPrice(double step, 
			DataValue totalVbpData,
			DataValue vbpUpperData,
			DataValue vbpLowerData,
			double[] closeForPriceCalc,
			double[] volumeForPriceCalc)
	{
		int curIndex = 0;
		int dataLen = closeForPriceCalc.length;
		
		// Bounds snap to multiples of step: the lowest close 100.2 with step 0.5 gives lower = 200
		// * 0.5 = 100.0.
		double first = Math.floor(closeForPriceCalc[0] / step);
		double lower = first*step;
		
		// Adding 1 before flooring keeps the highest close strictly below the top bound, even on
		// an exact multiple: 101.1 gives floor(202.2 + 1) * 0.5 = 101.5, and 101.0 also gives
		// 101.5.
		double last = Math.floor(closeForPriceCalc[dataLen-1] / step+1);
		double upper = last*step;
		
		double sub;
		
		// Each pass emits one bucket, empty ones included with volume 0; the numbers above give
		// [100.0, 100.5), [100.5, 101.0) and [101.0, 101.5).
		while (lower + step <= upper)// 格子ごとに、volume計算
		{
			
			sub = 0;
			double stepUpper = lower+step;
			
			// Because the closes are sorted ascending, curIndex only moves forward and each close
			// is counted in at most one bucket.
			while (curIndex <dataLen && closeForPriceCalc[curIndex] < stepUpper)
			{
				sub += volumeForPriceCalc[curIndex];
				curIndex++;
			}
			
			// 格子のデータを格納
			totalVbpData.add(sub);
			vbpUpperData.add(stepUpper);
			vbpLowerData.add(lower);
			lower = stepUpper;// update lower step
		}
		
	}

	/**
	 * 計算用に終値と出来高の配列を作成し、終値の昇順に並べる
	 * 出来高のNaNは0として扱い、終値がNaNの足は範囲内の有効な終値・出来高0として扱う
	 * @param closeData
	 * 		終値のデータ
	 * @param volumeData
	 * 		出来高のデータ
	 * @param closeForPriceCalc
	 * 		終値を格納する配列
	 * @param volumeForPriceCalc
	 * 		出来高を格納する配列
	 * @param startIndex
	 * 		開始インデックス
	 * @param endIndex
	 * 		終了インデックス
	 */
	private static void processDataBeforeCalc(DataValue closeData, DataValue volumeData,
												double[] closeForPriceCalc, double[] volumeForPriceCalc,
												int startIndex, int endIndex)
	{
		double fallbackClose = 0;
		// Walking from the end down to the start leaves fallbackClose at the earliest non-NaN
		// close in the range; if every close is NaN it stays 0.
		for (int i = endIndex; i >= startIndex; i--)
		{
			if (!Double.isNaN(closeData.numberAtIndex(i)))
			{
				fallbackClose = closeData.numberAtIndex(i);
			}
		}

		for (int i = startIndex; i <= endIndex; i++)
		{
			// NaN closes take a valid close from the range with zero volume, so they do not widen
			// the bucket range.
			if (Double.isNaN(closeData.numberAtIndex(i)))
			{
				closeForPriceCalc[i - startIndex] = fallbackClose;	
			}
			else
			{
				closeForPriceCalc[i - startIndex] = closeData.numberAtIndex(i);
			}
			// Volume is also zeroed for NaN closes, so the substituted close adds nothing to any
			// bucket.
			if (Double.isNaN(volumeData.numberAtIndex(i)) || Double.isNaN(closeData.numberAtIndex(i)))
			{
				volumeForPriceCalc[i - startIndex] = 0;
			}
			else
			{
				volumeForPriceCalc[i - startIndex] = volumeData.numberAtIndex(i); 
			}
		}
		
		// Sorting lets calcTotalVolByPrice fill the buckets in a single forward pass; the bounds
		// are array positions from 0 to the last index.
		bubbleSort(closeForPriceCalc, volumeForPriceCalc, 0, endIndex-startIndex);
	}
	
	/**
	 * dataAの昇順にdataAとdataBを並べ替える（クイックソート）
	 * @param dataA
	 * 		ソートキーの配列
	 * @param dataB
	 * 		dataAと同じ順に並べ替える配列
	 * @param left
	 * 		範囲の左端
	 * @param right
	 * 		範囲の右端
	 */
	private static void quickSort(double[] dataA, double dataB[], int left, int right)
	{
		//ピボット
		double pivot = dataA[left];
		int l = left;
		int r = right;

		while (l <= r)
		{
			while ((l < right) && (dataA[l] < pivot))
			{
				l++;
			}
			while ((r > left) && (dataA[r] > pivot))
			{
				r--;
			}
			if (l <= r)
			{
				double tempA = dataA[l];
				dataA[l] = dataA[r];
				dataA[r] = tempA;
				double tempB = dataB[l];
				dataB[l] = dataB[r];
				dataB[r] = tempB;
				l++;
				r--;
			}
		}
		
		if (r > left)
		{
			quickSort(dataA, dataB, left, r);
		}
		if (l < right)
		{
			quickSort(dataA, dataB, l, right);
		}
	}	
	
	private static void bubbleSort(double[] dataA, double[] dataB, int left, int right)
	{
		// For each position i, every later element smaller than dataA[i] is swapped into i, so i
		// ends with the minimum of the rest. dataB gets the same swaps, which keeps each close
		// paired with its volume. The cost grows with the square of the bar count.
		for (int i = left; i <= right; i++)
		{
			for (int j = i; j <= right; j++)
			{
				if (dataA[i] > dataA[j])
				{
					double tempA = dataA[j];
					double tempB = dataB[j];
					dataA[j] = dataA[i];
					dataB[j] = dataB[i];
					dataA[i] = tempA;
					dataB[i] = tempB;
				}
			}
		}
	}
}
