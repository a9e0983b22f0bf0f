/*
 * Field definition for one element of a list, derived on demand from the field holding the list
 * and from the list type. Names are the holding field's name plus [index], the element type is the
 * list type's element type, and the enclosing record is that of the holding field.
 */
package sinfo.messagedef.impl;

import sinfo.messagedef.DataTypeDef;
import sinfo.messagedef.FieldDef;
import sinfo.messagedef.ListDataTypeDef;
import sinfo.messagedef.ListElementFieldDef;
import sinfo.messagedef.RecordTypeDef;

/**
 * リスト要素のフィールド定義を表すクラスです。
 * 
 */
public class ListElementFieldDefImpl implements ListElementFieldDef {

    private int index = 0;

    /**
     * -1 until setMaxSize is called, unlike FieldDefImpl, whose default is 0.
     */
    private int maxSize = -1;

    private final FieldDef fldDef; // リストを持つフィールドの定義
    
    private ListDataTypeDef ownerListTypeDef;

    /**
     * リスト要素のフィールド定義を作成します。
     * 
     * @param fldDef
     *            リストを持つフィールドの定義
     * @param ownerListTypeDef
     *            所属するリスト型定義
     */
    public ListElementFieldDefImpl(FieldDef fldDef, ListDataTypeDef ownerListTypeDef) {
        this.fldDef = fldDef;
        this.ownerListTypeDef = ownerListTypeDef;
    }

    @Override
    public String getDescription() {
        return "";
    }


    /**
     * リスト要素のフィールドの名前を返します。
     * 
     * フィールドの名前が<code>fldName[ix]</code>になります。
     * 
     * @return フィールドの名前
     */
    public String getName() {
        // With fldDef items and index 2 this yields items[2]; with a null fldDef it yields [2].
        StringBuilder builder = new StringBuilder();
        if(fldDef != null){
            builder.append(fldDef.getName());
        }
        builder.append("[").append(String.valueOf(index)).append("]");
        return builder.toString();
    }

    @Override
    public String getNameJa() {
        // Uses the list type's Japanese name, not the field's, so ownerListTypeDef must be
        // non-null: nameJa Items at index 0 gives Items[0].
        return new StringBuilder(ownerListTypeDef.getNameJa()).append("[").append(String.valueOf(index)).append("]").toString();
    }

    /**
     * リスト要素の型定義を返します。
     * 
     * @return リスト要素の型定義
     */
    public DataTypeDef getType(){
        // Every index shares the single element type of the owning list type.
        return ownerListTypeDef.getElementTypeDef();
    }

    /**
     * リスト要素フィールドのindexを返します。
     * 
     * @return リスト要素フィールドのindex
     */
    public int getIndex() {
        return index;
    }

    /**
     * リスト要素フィールドのindexを設定します。
     * 
     * @param index
     *            リスト要素フィールドのindex.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public RecordTypeDef getEnclosingRecordType() {
        if(fldDef != null){
            return fldDef.getEnclosingRecordType();
        }
        return null;
    }

    @Override
    public String getQualifiedName() {
        // Builds on the holding field's qualified name: Order.items with index 2 gives
        // Order.items[2].
        StringBuilder builder = new StringBuilder();
        if(fldDef!=null){
            builder.append(fldDef.getQualifiedName());
        }
        builder.append("[").append(index).append("]");
        return builder.toString();
    }

    /**
     * @return maxSize
     */
    public int getMaxSize() {
        return maxSize;
    }

    /**
     * @param maxSize セットする maxSize
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

}
