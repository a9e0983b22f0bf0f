package sinfo.messagedef;

import java.util.List;

import sinfo.common.exceptions.SystemException;

/**
 * 電文定義を管理するためのインターフェイスです。
 */
public interface MessageDefManager extends DataTypeManager {

    /**
     * 指定されたメッセージＩＤの電文定義を検索して返します。
     * 
     * @param id
     *            検索対象となるメッセージＩＤ
     * @param isRequest
     *            true=request、false=reply
     * 
     * @return 該当するMessageDef
     */
    MessageDef getMessageDefById(String id, boolean isRequest);


    /**
     * メッセージ名で、電文定義を返します。
     * 
     * @param name
     *            メッセージ名
     * 
     * @return 該当するMessageDef
     */
    MessageDef getMessageDefByName(String name);
    /**
     * すべての電文定義のリストを返します。
     * 
     * @return すべての電文定義のリスト
     */
    List<MessageDef> getMessageDefList();

    /**
     * The implementation shown has empty loops here, so it currently never throws.
     */
    public void validate() throws SystemException ;
    
}
