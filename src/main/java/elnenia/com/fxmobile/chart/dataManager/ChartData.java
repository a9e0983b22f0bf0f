/*
 * Holds one symbol's chart series, each keyed by a string name, along with the visible window
 * (startIndex..endIndex) and the value ranges computed over it. Series are created with newData or
 * setData and read with getData; getLength and getMinLength report the longest and shortest series
 * while skipping date/time keys. resetMinMax and resetMinMaxLeft depend on startIndex and endIndex
 * already being set, because each asks every named DataValue to recompute its own min and max over
 * that window and then merges the results into min/max or minLeft/maxLeft.
 */
package elnenia.com.fxmobile.chart.dataManager;

import android.app.Activity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import elnenia.com.fxmobile.util.FXCommonUtil;

public class ChartData implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 通貨ペア **/
	private String symbolName;

	/** リアルデータ日付 **/
	private String realReqDate;
	/** リアルデータ時間 **/
	private String realReqTime;
	/** １つ前のリアルデータ日付 **/
	private String cmpRealReqDate;
	/** １つ前のリアルデータ時間 **/
	private String cmpRealReqTime;

	/**
	 * Passed with the symbol name to FXCommonUtil.getScale when the range methods check whether
	 * min and max are equal.
	 */
	private Activity activity;

	/**
	 * チャートデータリスト
	 */
	private final HashMap<String, DataValue> chartData = new HashMap<String, DataValue>();

	/**
	 * 画面左端のKeyIndex
	 */
	public int startIndex = -1;
	/**
	 * 画面右端のKeyIndex
	 */
	public int endIndex = -1;
	/**
	 * 現在表示中の最小値
	 */
	public double min = Double.NaN;
	/**
	 * 現在表示中の最大値
	 */
	public double max = Double.NaN;
	/**
	 * 左側の最小値
	 */
	public double minLeft;
	/**
	 * 左側の最大値
	 */
	public double maxLeft;

	public int stdIndex;
	/**
	 * 現在表示中のキャンドルのタイプ
	 */
	public Common.ChartTypeEnum chartType = Common.ChartTypeEnum.MINUTE_1;
	/**
	 * Get symbol name
	 * @return symbol name
	 */
	public String getSymbolName() {
		return symbolName;
	}


	/**
	 * Set symbol name
	 *
	 * @param symbolName
	 *            symbol name
	 */
	public void setSymbolName(String symbolName) {
		this.symbolName = symbolName;
	}

	/**
	 * Get activity
	 *
	 * @return activity
	 */
	public Activity getActivity() {
		return activity;
	}


	/**
	 * Set activity
	 *
	 * @param activity
	 *            activity
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}




	/**
	 * チャートデータの最大本数を取得する
	 */
	public int getLength() {
		// Starts at -1 and stays there when no series remains after the skipped keys, so an empty
		// chart reports -1. Date/time bounds and the three volume-by-price series do not count
		// toward the length. Example: series of sizes 100 and 98 give 100.
		int count = -1;
		for (String key:chartData.keySet()) {
			if (key.equals("start_date") || key.equals("end_date")|| key.equals("start_time") || key.equals("end_time")
					|| key.equals("data_name_total_volume_by_price")
					|| key.equals("data_name_volume_by_price_upper")
					|| key.equals("data_name_volume_by_price_lower"))
				continue;

			DataValue dw = chartData.get(key);
			if (dw == null)
				continue;

			if(count==-1) {
				count = dw.size();
			} else {
				count = Math.max(count, dw.size());
			}
		}

		return count;
	}

	/**
	 * Get data
	 *
	 * @param key
	 * @return data
	 */
	public DataValue getData(String key) {
		return chartData.get(key);
	}


	/**
	 * Set data
	 *
	 * @param key
	 * @param data
	 */
	public void setData(String key, DataValue data) {
		chartData.put(key, data);
	}


	public String getRealReqDate() {
		return realReqDate;
	}


	public void setRealReqDate(String realReqDate) {
		this.realReqDate = realReqDate;
	}


	public String getRealReqTime() {
		return realReqTime;
	}


	public void setRealReqTime(String realReqTime) {
		this.realReqTime = realReqTime;
	}


	public String getCmpRealReqDate() {
		return cmpRealReqDate;
	}


	public void setCmpRealReqDate(String cmpRealReqDate) {
		this.cmpRealReqDate = cmpRealReqDate;
	}


	public String getCmpRealReqTime() {
		return cmpRealReqTime;
	}


	public void setCmpRealReqTime(String cmpRealReqTime) {
		this.cmpRealReqTime = cmpRealReqTime;
	}


	/**
	 * Add data value by key
	 *
	 * @param key
	 * @return data
	 */
	public DataValue newData(String key) {
		// A null or empty key returns null without touching the map. Otherwise any series already
		// under the key is dropped, and the caller gets the new empty series that is now stored.
		if(key==null || key.length() == 0)
			return null;
		chartData.remove(key);
		DataValue ret = new DataValue();
		chartData.put(key, ret);
		return ret;
	}


	public void removeAll()
	{
		chartData.clear();
	}


	/**
	 * Reset min max
	 * Calc min max for displayd data
	 *
	 * @param dispName
	 */
	public void resetMinMax(List<String> dispName) {
		// NaN means no value yet, so the first non-NaN bound of any series is taken as it is.
		double curMin = Double.NaN;
		double curMax = Double.NaN;
		for (int i = 0; i < dispName.size(); i++) {
			String name = dispName.get(i);

			// These names end the method at once with a fixed range: 0..100 here, or -100..100 for
			// RCI below. This overrides whatever earlier names produced, and names after it are
			// not examined.
			if(name.equals("data_name_stochastics_k") || name.equals("data_name_stochastics_d") || name.equals("data_name_stochastics_sd") || name.equals("data_name_psychological")
					|| name.equals("data_name_volume_ratio2") || name.equals("data_name_rsi")) {

				max = 100;
				min = 0;
				return;
			}
			if (name.equals("data_name_rci")) {
				max = 100;
				min = -100;
				return;
			}

			DataValue dv = this.chartData.get(name);
			if (dv == null)
				continue;

			// Total volume by price recomputes over its whole list, not the window, and is left
			// out of the chart range.
			if ("data_name_total_volume_by_price".equals(name)) {
				dv.resetMinMax();
				continue;
			} else {
				dv.resetMinMax(startIndex, endIndex);
			}

			double dvMin = dv.min;
			double dvMax = dv.max;
			if (!Double.isNaN(dvMin)) {
				if (Double.isNaN(curMin) || dvMin < curMin) {
					curMin = dvMin;
				}
			}

			if (!Double.isNaN(dvMax)) {
				if (Double.isNaN(curMax) || dvMax > curMax) {
					curMax = dvMax;
				}
			}
			// Written after each merged name, so after the loop the fields hold the bounds of
			// every name merged. A widening made on an earlier pass is replaced by this
			// assignment. Example: a spanning 1.10–1.12 and b spanning 1.09–1.11 give min 1.09 and
			// max 1.12.
			this.min=curMin;
			this.max=curMax;

			// The widening adds 1 on each side, so a flat 1.10 becomes 0.10..2.10.
			int scale = FXCommonUtil.getScale(activity, getSymbolName());
			// 最小値と最大値が等しい場合は幅を持たせる
			if (Utility.isEqual(min, max, scale)) {
				min -= 1;
				max += 1;
			}
		}
	}


	/**
	 * Reset min max
	 * Calc min max for displayd data
	 *
	 * @param dispName
	 */
	public void resetMinMaxLeft(List<String> dispName) {
		// Same merge as resetMinMax but written to minLeft/maxLeft. It has no fixed oscillator
		// ranges and no volume-by-price case, so every named series is read over
		// startIndex..endIndex.
		double curMin = Double.NaN;
		double curMax = Double.NaN;
		for (int i = 0; i < dispName.size(); i++) {
			String name = dispName.get(i);
			DataValue dv = this.chartData.get(name);
			if (dv == null)
				continue;

			dv.resetMinMax(startIndex, endIndex);

			double dvMin = dv.min;
			double dvMax = dv.max;
			if (!Double.isNaN(dvMin)) {
				if (Double.isNaN(curMin) || dvMin < curMin) {
					curMin = dvMin;
				}
			}

			if (!Double.isNaN(dvMax)) {
				if (Double.isNaN(curMax) || dvMax > curMax) {
					curMax = dvMax;
				}
			}
			this.minLeft=curMin;
			this.maxLeft=curMax;

			int scale = FXCommonUtil.getScale(activity, getSymbolName());
			// 最小値と最大値が等しい場合は幅を持たせる
			if (Utility.isEqual(minLeft, maxLeft, scale)) {
				minLeft -= 1;
				maxLeft += 1;
			}
		}
	}


	/**
	 * Get min length
	 *
	 * @return min length
	 */
	public int getMinLength() {
		// Only the four date/time keys are skipped here, so volume-by-price series count toward
		// the minimum, unlike in getLength. Returns -1 when no series remains.
		int count = -1;
		for (String key:chartData.keySet()) {
			if (key.equals("start_date") || key.equals("end_date")|| key.equals("start_time") || key.equals("end_time"))
				continue;

			DataValue dw = chartData.get(key);
			if (dw == null)
				continue;

			if(count==-1) {

				count = dw.size();
			} else {
				count = Math.min(count, dw.size());
			}
		}

		return count;
	}


	/**
	 * Get data value count
	 *
	 * @return data value count
	 */
	public int getDataValueCount() {
		// Counts every key, including date/time and volume-by-price entries.
		return chartData.size();
	}
}
