package sinfo.messagedef;

/**
 * Named property with a description and a string value.
 */
public interface PropertyDef {
    
    /**
     * 説明を返します。
     * 
     * @return 説明
     */
    String getDescription();
    
    /**
     * プロパティ名を返します。
     * 
     * @return プロパティ名
     */
    String getName();
    
    /**
     * 値を返します。
     * 
     * @return 値
     */
    String getValue();

}
