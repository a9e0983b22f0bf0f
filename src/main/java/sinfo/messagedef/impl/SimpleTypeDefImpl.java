/*
 * Provides four shared built-in simple types, string, integer, decimal and boolean, as static
 * constants that MessageDefManagerImpl.init registers by name. The constructor fills the inherited
 * private fields through the parent's setters.
 */
package sinfo.messagedef.impl;

import sinfo.messagedef.SimpleTypeDef;

/**
 * 簡単なデータ型定義クラス。
 * 
 * 
 */
public class SimpleTypeDefImpl extends AbstractSimpleTypeDef {
	
	private static final long serialVersionUID = 7447703454171381961L;
	
	public static final SimpleTypeDef STRING_TYPE = new SimpleTypeDefImpl("string", "文字列", "文字列の簡単タイプ定義");
    public static final SimpleTypeDef INTEGER_TYPE = new SimpleTypeDefImpl("integer", "整数", "整数の簡単タイプ定義");
    public static final SimpleTypeDef DECIMAL_TYPE = new SimpleTypeDefImpl("decimal", "10進制数", "10進制数の簡単タイプ定義");
    public static final SimpleTypeDef BOOLEAN_TYPE = new SimpleTypeDefImpl("boolean", "Boolean", "Boolean簡単タイプ定義");
    
    public SimpleTypeDefImpl(String name, String nameJa, String description){
    	this.setName(name);
    	this.setNameJa(nameJa);
    	this.setDescription(description);
    }
}
