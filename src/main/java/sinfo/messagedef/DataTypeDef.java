/*
 * Common contract for data type definitions, which are serializable and cloneable.
 */
package sinfo.messagedef;

import java.io.Serializable;

/**
 * データ型定義のインターフェイスです。
 */
public interface DataTypeDef extends Serializable,  Cloneable{

    String getDescription();
    String getName();
    String getNameJa(); 

}
