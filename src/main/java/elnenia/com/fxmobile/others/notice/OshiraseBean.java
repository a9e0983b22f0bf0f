/*
 * Holds one notification list entry: its display date, title, message id and message type.
 * NotificationActivity fills it from a list reply record and reads it when drawing rows and when
 * requesting the message body.
 */
package elnenia.com.fxmobile.others.notice;

public class OshiraseBean
{
    private String date;
    private String title;
    /**
     * Sent as the messageId field when this notification's body is requested.
     */
    private String messageId;
    /**
     * The raw type string, already filtered by isDisplay before the bean is built.
     */
    private String messageType;

    /** お知らせの日付を取得 */
    public String getTsuchiDate()
    {
        return date;
    }
    /** お知らせの表題を取得 */
    public String getTsuchiHyodai()
    {
        return title;
    }
    /**
     * @return messageId
     */
    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    /** お知らせの日付を設定 */
    public void setTsuchiDate( String tsuchiDate )
    {
        this.date = tsuchiDate;
    }
    /** お知らせの表題を設定 */
    public void setTsuchiHyodai( String tsuchiHyodai )
    {
        this.title = tsuchiHyodai;
    }
    /**
     * @param messageId セットする messageId
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
