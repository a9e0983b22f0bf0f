/*
 * Holds one document row. ImportantDocConfirmActivity fills it from the list reply: the id,
 * category name and two display-formatted dates, plus a readable flag. ImportantDocAdapter reads
 * it to fill a row and to decide whether that row's confirm button is enabled.
 */
package elnenia.com.fxmobile.base.docConfirm;

public class ImportantDocData {

    // 重要書類ID
    private String agreementDocId;

    // 重要書類名
    private String agreementCategoryName;
    // 開始日
    private String readingStartDate;
    // 申込日
    private String applyDate;
    // 読み可
    private boolean canStartRead = true;

    public String getAgreementDocId() {
        return agreementDocId;
    }

    public void setAgreementDocId(String agreementDocId) {
        this.agreementDocId = agreementDocId;
    }

    public String getAgreementCategoryName() {
        return agreementCategoryName;
    }

    public void setAgreementCategoryName(String agreementCategoryName) {
        this.agreementCategoryName = agreementCategoryName;
    }

    public String getReadingStartDate() {
        return readingStartDate;
    }

    public void setReadingStartDate(String readingStartDate) {
        this.readingStartDate = readingStartDate;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    /**
     * Defaults to true; the activity sets it to false only when the document's reading start date
     * is after the login date.
     */
    public boolean isCanStartRead() {
        return canStartRead;
    }

    public void setCanStartRead(boolean canStartRead) {
        this.canStartRead = canStartRead;
    }
}
