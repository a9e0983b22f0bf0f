/*
 * One spinner row: a fixed code, label and flag image id, plus a mutable checked flag that starts
 * false.
 */
package elnenia.com.fxmobile.util;

/**
 * One row of the currency-pair spinner. The leading "all" row has an empty code and no image.
 */
public class SymbolSpinnerEntity {

	/** 通貨ペアコード */
	private final String strSymbol;
	/** 表示名 */
	private final String label;
	/** 国旗画像のリソースID(なしは0) */
	private final int imageResId;
	/** チェック状態 */
	private boolean checked;

	public SymbolSpinnerEntity(String strSymbol, String label, int imageResId) {
		this.strSymbol = strSymbol;
		this.label = label;
		this.imageResId = imageResId;
	}

	public String getStrSymbol() {
		return strSymbol;
	}

	/**
	 * Package-private, like the check accessors, so only this package reads the display parts and
	 * changes the check.
	 */
	String getLabel() {
		return label;
	}

	int getImageResId() {
		return imageResId;
	}

	boolean isChecked() {
		return checked;
	}

	void setChecked(boolean checked) {
		this.checked = checked;
	}
}
