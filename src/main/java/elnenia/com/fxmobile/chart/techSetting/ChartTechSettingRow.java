/*
 * Holds the display text for one row of the technical settings list: a title, a technical name,
 * and five numbered label/value pairs. The setting screen fills these in order, so a row with two
 * parameters uses pairs 01 and 02.
 */
package elnenia.com.fxmobile.chart.techSetting;

public class ChartTechSettingRow {
    /**
     * The setting screen sets a title on every row it builds. strTechName stays null when no
     * matching candidate technical is found.
     */
    private String strTitle;
    private String strTechName;
    /**
     * Every label and value slot starts as an empty string, so slots a row never fills read as
     * empty text rather than null.
     */
    private String strSubTech01 = "";
    private String strSubTech02 = "";
    private String strSubTech03 = "";
    private String strSubTech04 = "";
    private String strSubTech05 = "";
    private String strSubValue01 = "";
    private String strSubValue02 = "";
    private String strSubValue03 = "";
    private String strSubValue04 = "";
    private String strSubValue05 = "";

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public String getStrTechName() {
        return strTechName;
    }

    public void setStrTechName(String strTechName) {
        this.strTechName = strTechName;
    }

    public String getStrSubTech01() {
        return strSubTech01;
    }

    public void setStrSubTech01(String strSubTech01) {
        this.strSubTech01 = strSubTech01;
    }

    public String getStrSubTech02() {
        return strSubTech02;
    }

    public void setStrSubTech02(String strSubTech02) {
        this.strSubTech02 = strSubTech02;
    }

    public String getStrSubTech03() {
        return strSubTech03;
    }

    public void setStrSubTech03(String strSubTech03) {
        this.strSubTech03 = strSubTech03;
    }

    public String getStrSubTech04() {
        return strSubTech04;
    }

    public void setStrSubTech04(String strSubTech04) {
        this.strSubTech04 = strSubTech04;
    }

    public String getStrSubTech05() {
        return strSubTech05;
    }

    public void setStrSubTech05(String strSubTech05) {
        this.strSubTech05 = strSubTech05;
    }

    public String getStrSubValue01() {
        return strSubValue01;
    }

    public void setStrSubValue01(String strSubValue01) {
        this.strSubValue01 = strSubValue01;
    }

    public String getStrSubValue02() {
        return strSubValue02;
    }

    public void setStrSubValue02(String strSubValue02) {
        this.strSubValue02 = strSubValue02;
    }

    public String getStrSubValue03() {
        return strSubValue03;
    }

    public void setStrSubValue03(String strSubValue03) {
        this.strSubValue03 = strSubValue03;
    }

    public String getStrSubValue04() {
        return strSubValue04;
    }

    public void setStrSubValue04(String strSubValue04) {
        this.strSubValue04 = strSubValue04;
    }

    public String getStrSubValue05() {
        return strSubValue05;
    }

    public void setStrSubValue05(String strSubValue05) {
        this.strSubValue05 = strSubValue05;
    }

}
