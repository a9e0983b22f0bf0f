/*
 * Stores one chart series as a list of doubles indexed by bar, with min and max caching the range
 * from the last resetMinMax call. Index-based reads and edits ignore indices outside the list, and
 * numberAtIndex returns NaN for them. Both range methods skip NaN entries.
 */
package elnenia.com.fxmobile.chart.dataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<Double> dataValue = new ArrayList<Double>();

	/**
	 * min of this data
	 */
	public double min = Double.NaN;
	/**
	 * max of this data
	 */
	public double max = Double.NaN;


	/**
	 * Add a bar data
	 */
	public void add(double bar) {
		dataValue.add(bar);
	}


	public void addAll(List<Double> bars) {
		dataValue.addAll(bars);
	}

	/**
	 * number of a specific index
	 */
	public double numberAtIndex(int idx) {
		// Out-of-range reads return NaN, the same value the range methods skip, so callers need
		// not check size first.
		if(idx<0 || idx>=dataValue.size()) {
			return Double.NaN;
		}
		return dataValue.get(idx);
	}

	/**
	 * Update a bar data
	 */
	public void updateAtIndex(double updateItem, int idx) {
		if(idx<0 || idx>=dataValue.size()) {
			return;
		}

		dataValue.set(idx, updateItem);
	}


	/**
	 * Insert a bar data
	 */
	public void insertAtIndex(double insertItem, int idx) {
		// Accepts only 0..size-1, so this cannot append; use add to put a value at the end.
		if(idx<0 || idx>=dataValue.size()) {
			return;
		}

		dataValue.add(idx, insertItem);
	}


	/**
	 * Remove a bar data
	 */
	public void removeAtIndex(int idx) {
		if(idx<0 || idx>=dataValue.size()) {
			return;
		}

		dataValue.remove(idx);
	}

	/**
	 * count of dataValue array
	 */
	public int size() {
		return dataValue.size();
	}

	/**
	 * calculate minimum and maximum for this data
	 */
	public void resetMinMax() {
		// An empty list returns early and leaves the previous min and max in place. Element 0 may
		// be NaN; the isNaN checks let the first real value replace it, and an all-NaN list keeps
		// both as NaN.
		if(dataValue.size()==0)
			return;
		min = dataValue.get(0);
		max = dataValue.get(0);
		for (int i = 0; i < dataValue.size(); i++) {
			double bar = dataValue.get(i);
			if (!Double.isNaN(bar)) {
				if (Double.isNaN(min) || bar < min) {
					min = bar;
				}
				if (Double.isNaN(max) || bar > max) {
					max = bar;
				}
			}
		}
	}

	public void resetMinMax(int startIndex, int endIndex) {
		// Cleared first, so an invalid window leaves NaN rather than the previous values.
		min = Double.NaN;
		max = Double.NaN;

		if (startIndex < 0 || endIndex < startIndex)
			return;

		if (startIndex > dataValue.size() - 1) {
			return;
		}
		min = dataValue.get(startIndex);
		max = dataValue.get(startIndex);
		// An endIndex past the end is clamped by the size check. Example: with 5 values, start 3
		// and end 10 scan only indices 3 and 4.
		for (int i = startIndex; i <= endIndex && i < dataValue.size(); i++) {
			double bar = dataValue.get(i);
			if (!Double.isNaN(bar)) {
				if (Double.isNaN(min) || bar < min) {
					min = bar;
				}
				if (Double.isNaN(max) || bar > max) {
					max = bar;
				}
			}
		}
	}
}
