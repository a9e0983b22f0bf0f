package sinfo.messagedef;

import java.util.List;

/**
 * データ型を管理するためのインターフェイスです。
 */
public interface DataTypeManager {

    /**
     * データ型名で、データ型定義を検索して返します。
     * 
     * @param name
     *            データ型名
     * 
     * @return 該当するデータ型定義
     */
    DataTypeDef getDataTypeDefByName(String name);

    /**
     * すべてのデータ型定義のリストを返します。
     * 
     * @return すべてのデータ型定義のリスト
     */
    List<DataTypeDef> getDataTypeDefList();
}
