/*
 * Holds one cash movement row for the history list as display-ready strings. The history activity
 * fills it from a reply record and the list adapter reads it. Every field starts as an empty
 * string, so a getter returns null only after a setter has stored null.
 */
package elnenia.com.fxmobile.accountInfo.nyusyukin;

/**
 * 账户信息->入金出金历史明细model
 *
 */
public class NyusyukinData {

    private String nyusyukinDateTime = "";//入出金日付
    private String subject = "";//科目
    /**
     * Holds the amount with every minus sign already removed, so it is always unsigned and the
     * direction lives only in paymentSide.
     */
    private String nyusyukinGaku = "";//入出金额
    /**
     * Holds the raw payment-side code from the reply, not a label; the adapter turns it into a
     * display name.
     */
    private String paymentSide = "";//出入金種別
    private String valueYmdDate = "";//受け渡し日

    public String getNyusyukinDateTime() {
        return nyusyukinDateTime;
    }

    public void setNyusyukinDateTime(String nyusyukinDateTime) {
        this.nyusyukinDateTime = nyusyukinDateTime;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getNyusyukinGaku() {
        return nyusyukinGaku;
    }

    public void setNyusyukinGaku(String nyusyukinGaku) {
        this.nyusyukinGaku = nyusyukinGaku;
    }

    public String getPaymentSide() {
        return paymentSide;
    }

    public void setPaymentSide(String paymentSide) {
        this.paymentSide = paymentSide;
    }

    public String getValueYmdDate() {
        return valueYmdDate;
    }

    public void setValueYmdDate(String valueYmdDate) {
        this.valueYmdDate = valueYmdDate;
    }
}
