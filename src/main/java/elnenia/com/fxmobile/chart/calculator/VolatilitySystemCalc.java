/*
 * Computes volatility-system bands. The upper line is the highest close plus a multiple of ATR,
 * and the lower line is the lowest close minus the same multiple. calculate chooses the stored
 * series by opType and trims the last value on update. internalCalc then appends values from the
 * first missing index, using arrays from CalculatorUtil.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

/**
 * ボラティリティシステム
 * 指標名： ボラティリティシステム
 */

public class VolatilitySystemCalc
{
    private VolatilitySystemCalc()
    {

    }

    /**
     * テクニカル指標のデータ計算を行う関数
     * @param techInfo
     *            テクニカル情報のクラス
     * @param chartData
     *            チャート情報のクラス
     * @param opType
     *            操作情報
     */
	public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType)
	{
		if(null==chartData)
		{
			return;
		}
		
		// 処理に必要なデータを取得
        DataValue closeData = chartData.getData("close");
        DataValue highData = chartData.getData("high");
        DataValue lowData = chartData.getData("low");
	
		if (null == closeData || null == highData || null == lowData)
		{
			return;
		}
		DataValue vshData = null;
		DataValue vslData = null;
		
		// Reset recreates both series and update reuses them; any other opType leaves them null
		// and returns.
		if(opType == Common.OpTypeEnum.OP_RESET)
		{
			// 格納用データのnew
			vshData = chartData.newData("data_name_volatility_vsh");
			vslData = chartData.newData("data_name_volatility_vsl");
		}
		else if(opType == Common.OpTypeEnum.OP_UPDATE)
		{
			// 格納用データのget
			vshData = chartData.getData("data_name_volatility_vsh");
			vslData = chartData.getData("data_name_volatility_vsl");
		}
		
		if (null == vshData || null == vslData)
		{
			return;
		}
		if (opType == Common.OpTypeEnum.OP_UPDATE)
		{// Updateの場合一番最後の値を取り除きます。
			// Trimming one value from each series makes the newest bar be recomputed along with
			// any bars added since.
			vshData.removeAtIndex(vshData.size() - 1);
			vslData.removeAtIndex(vslData.size() - 1);
		}
	
		TechParam vshParamData = techInfo.getSubTechParam("sub_tech_name_volatility_vsh");
		TechParam vslParamData = techInfo.getSubTechParam("sub_tech_name_volatility_vsl");
		
		// vsh,vslの計算
		internalCalc((int)vshParamData.getParamByIndex(0), vslParamData.getParamByIndex(0), closeData, highData, lowData, vshData, vslData);

	}

	/**
	 * テクニカル指標のデータ計算を行う関数
	 *
	 * @param period
	 *            公式に使われた期間
	 * @param vValue
	 *            ボラティリティ値
	 * @param closeData
	 *            終値データ 
	 * @param highData
	 *            高値データ 
	 * @param lowData
	 *            安値データ 
	 * @param vshData
	 *            vshデータ 
	 * @param vslData
	 *            vslデータ 
	 */
	private static void internalCalc(int period, double vValue, 
                                    DataValue closeData, 
                                    DataValue highData, 
                                    DataValue lowData, 
                                    DataValue vshData, 
                                    DataValue vslData)
	{
		int closeLen = closeData.size();
		int vshLen = vshData.size();
		
		// Only the vsh length decides where new values begin; vsl is appended at the same indices.
		if (closeLen <= vshLen)
		{
			return;
		}

		// vsh,vslを計算すること
		int startIndex = Math.max(vshLen - period + 1, 0);
		// Highest and lowest come from closes only; startIndex backs up period - 1 bars for a full
		// window, so 100 stored values with period 14 start at 87.
		double[] highestData = CalculatorUtil.calcHighest(period, closeData, startIndex);
		double[] lowestData = CalculatorUtil.calcLowest(period, closeData, startIndex);
		double[] atrDatas = CalculatorUtil.calcATR(period, closeData, highData, lowData, startIndex);

		// The arrays are read at absolute bar index i, the same indexing as closeData.
		for(int i=vshLen; i<closeLen; ++i)
		{
			if (null != highestData)
			{
				if (Double.isNaN(highestData[i])
				  || Double.isNaN(atrDatas[i]))
				{
					vshData.add(Double.NaN);
				}
				else
				{
					// Upper-line example: highest 1.2000, ATR 0.0050 and multiplier 2 give 1.2100.
					double vshTemp = highestData[i] + atrDatas[i] * vValue;
					vshData.add(vshTemp);
				}
			}
			
			if (null != lowestData)
			{
				if (Double.isNaN(lowestData[i])
				  || Double.isNaN(atrDatas[i]))
				{
					vslData.add(Double.NaN);
				}
				else
				{
					// The lower line mirrors it: lowest 1.1900 with the same ATR and multiplier
					// gives 1.1800.
					double vslTemp = lowestData[i] - atrDatas[i] * vValue;
					vslData.add(vslTemp);
				}
			}
		}
		
	}
}
