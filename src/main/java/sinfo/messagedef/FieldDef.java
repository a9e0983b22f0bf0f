package sinfo.messagedef;

/**
 * フィールド定義を表すインターフェイスです。
 * 
 */
public interface FieldDef {

    /**
     * フィールドの説明を返します。
     * 
     * @return フィールドの説明
     */
    String getDescription();

    /**
     * フィールド定義の型を返します。
     * 
     * @return フィールド定義の型
     */
    DataTypeDef getType();

    /**
     * フィールド定義の名前を返します。
     * 
     * @return フィールド定義の名前
     */
    String getName();

    /**
     * フィールド定義の日本語名を返します。
     * 
     * @return フィールド定義の日本語名
     */
    String getNameJa();

    /**
     * フィールド定義の完全名称を返します。
     * 
     * @return フィールド定義の完全名称
     */
    String getQualifiedName();

    /**
     * フィールド定義を含むレコード定義を返します。
     * 
     * @return フィールド定義を含むレコード定義
     */
    RecordTypeDef getEnclosingRecordType();

    /**
     * フィールド定義のindexを返します。
     * 
     * @return フィールド定義のindex
     */
    int getIndex();

    /**
     * フィールド定義の最大サイズを返します。
     * 
     * @return フィールド定義の最大サイズ
     */
    int getMaxSize();
}
