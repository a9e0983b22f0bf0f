package sinfo.messagedef;

/**
 * Data type whose value is a repeated element of one element type, with a count written in the
 * message.
 */
public interface ListDataTypeDef extends DataTypeDef {

    /**
     * @return 電文中件数長
     */
    int getLengthOfCount();
    
    /**
     * @return リスト要素のフィールド名
     */
    String getElementFieldName();
    
    /**
     * @return リスト要素の型定義
     */
    DataTypeDef getElementTypeDef();
}
