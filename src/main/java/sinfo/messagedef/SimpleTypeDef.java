package sinfo.messagedef;

/**
 * 簡単なデータ型定義のインターフェイスです。
 * 
 */
public interface SimpleTypeDef extends DataTypeDef {
	
}
