/*
 * Holds one display row as plain mutable state: a label, an optional value string, the colour to
 * draw that value in, and a flag marking a label-only row. Callers fill it through setters, and a
 * list adapter reads it back.
 */
package elnenia.com.fxmobile.accountInfo;

import android.graphics.Color;

/**
 * One row of a detail list: a name and a value, or a name-only heading row.
 */
public class DetailInfo {

    private String name;
    private String value;
    /** Rows whose value is not a number keep white. */
    private int valueColor = Color.WHITE;
    private boolean onlyName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getValueColor() {
        return valueColor;
    }

    public void setValueColor(int valueColor) {
        this.valueColor = valueColor;
    }

    public boolean isOnlyName() {
        return onlyName;
    }
}
