/*
 * Copies the given position list into its own serializable ArrayList at construction, so later
 * changes to the caller's list do not reach it. A null argument throws NullPointerException, and
 * the getter returns that live copy.
 */
package elnenia.com.fxmobile.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.accountInfo.positionList.PositionInfo;

/**
 * Carries a position list through Intent extras.
 */
public class PositionInfoList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<PositionInfo> positionList;

    public PositionInfoList(List<PositionInfo> positionList) {
        this.positionList = new ArrayList<>(positionList);
    }

    public List<PositionInfo> getPositionList() {
        return positionList;
    }
}
