package sinfo.messagedef;

/**
 * 電文定義を表すインターフェイスです。
 * 
 */
public interface MessageDef extends RecordTypeDef {


    /**
     * @return メッセージID
     */
    String getMessageId();

}
