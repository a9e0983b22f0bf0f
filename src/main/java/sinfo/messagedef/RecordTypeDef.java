/*
 * A record type definition holds field definitions that can be looked up by name or listed in
 * order, plus a kind string classifying the record.
 */
package sinfo.messagedef;

import java.util.List;

/**
 * レコード型定義のインターフェイスです。
 * 
 */
public interface RecordTypeDef extends DataTypeDef {

    /**
     * フィールド定義の件数を返します。
     * 
     * @return フィールド定義の件数
     */
    int getFieldCount();

    /**
     * フィールド名で、対応するフィールド定義を検索するして返します。
     * 
     * @param name
     *            フィールド名
     * 
     * @return 該当するフィールド定義
     */
    FieldDef getFieldDef(String name);

    /**
     * すべてのフィールド定義のリストを返します。
     * 
     * @return すべてのフィールド定義のリスト
     */
    List<FieldDef> getFieldDefList();

    /**
     * Kind values for getKind, stored through RecordTypeDefImpl.setMessageKind.
     */
    static final String SFS_KIND_REQUEST = "request";
    static final String SFS_KIND_REPLY = "reply";
    static final String SFS_KIND_NOTICE = "notice";
    static final String SFS_KIND_BRIDGE_REQUEST = "bridge-request";
    static final String SFS_KIND_BRIDGE_REPLY = "bridge-reply";
    static final String SFS_KIND_TYPE = "type";
    static final String SFS_KIND_ENUM = "enum";
    
    String getKind();
    
}
