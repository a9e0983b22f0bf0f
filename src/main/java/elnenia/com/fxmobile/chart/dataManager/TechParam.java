/*
 * Stores one technical indicator's numeric parameters and its drawing color, starting as an empty
 * list and Color.BLACK.
 */
package elnenia.com.fxmobile.chart.dataManager;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * テクニカルパラメータクラス
 *
 */
public class TechParam implements Serializable {

	private static final long serialVersionUID = 3086504487678528482L;

	private List<Double> paramList;
	private int color;

	public TechParam(){
		this.paramList = new ArrayList<Double>();
		this.color = Color.BLACK;
	}

	public List<Double> getParamList() {
		return paramList;
	}

	public void setParamList(List<Double> paramList) {
		this.paramList = paramList;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * @param index lookup index
	 * @return param
	 */
	public double getParamByIndex(int index) {
		// Indices past the end return NaN instead of throwing; for example, index 2 on a
		// two-element list gives NaN.
		if (index > this.paramList.size() - 1)
			return Double.NaN;

		return this.paramList.get(index);
	}

}
