package elnenia.com.fxmobile.chart.techSetting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * テクニカル指標設定 画面表示⽤クラス
 *
 */
public class ParamEntity implements Serializable
{

    /** serialVersion */
    private static final long serialVersionUID = 7776391631629632212L;

    /** テクニカル指標名 */
    private String techName;

    /** パラメータの名前・値 */
    private List<Param> paramList;

    /** テクニカル指標選択 */
    private boolean isSelected;

    /**
     * Constructor
     */
    public ParamEntity()
    {
        // Starts with an empty name, an empty modifiable list and not selected, so getters never
        // return null until a setter passes null.
        techName = "";
        paramList = new ArrayList<Param>();
        isSelected = false;
    }

    /**
     * テクニカル指標名を取得します
     * @return テクニカル指標名
     */
    public String getTechName()
    {
        return techName;
    }

    /**
     * テクニカル指標名を設定します
     * @param techName テクニカル指標名
     */
    public void setTechName(String techName)
    {
        this.techName = techName;
    }

    /**
     * パラメータの名前・値 を取得します
     * @return paramList パラメータの名前・値
     */
    public List<Param> getParamList()
    {
        return paramList;
    }

    /**
     * パラメータの名前・値を設定します
     * @param paramList パラメータの名前・値
     */
    public void setParamList(List<Param> paramList)
    {
        // Stores the given list itself, so later changes to it by the caller are seen here.
        this.paramList = paramList;
    }

    /**
     * テクニカル指標選択を取得します
     * @return テクニカル指標選択
     */
    public boolean isSelected()
    {
        return isSelected;
    }

    /**
     * テクニカル指標選択を設定します
     * @param isSelected テクニカル指標選択
     */
    public void setSelected(boolean isSelected)
    {
        this.isSelected = isSelected;
    }
}
