/*
 * Holds a record's field definitions in two collections kept in step: a list in insertion order
 * for getFieldDefList and getFieldCount, and a map by field name for getFieldDef. Name, Japanese
 * name, description and kind are plain settable values; kind stays null until setMessageKind is
 * called.
 */
package sinfo.messagedef.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sinfo.common.exceptions.SystemException;
import sinfo.messagedef.FieldDef;
import sinfo.messagedef.RecordTypeDef;

public class RecordTypeDefImpl implements RecordTypeDef {

    private static final long serialVersionUID = 9222535485495601321L;

    private String messageKind;
    
    /**
     * Add fields only through addFieldDef or addFielDef so this list and fldDefMap stay
     * consistent; getFieldDefList hands out this list itself.
     */
    private List<FieldDef> fldDefList = new ArrayList<FieldDef>();

    private Map<String, FieldDef> fldDefMap = new HashMap<String, FieldDef>();
    
    private String name;

    private String nameJa;

    private String description;
    
    /**
     * 空のレコード型定義を生成します。
     * 
     */
    public RecordTypeDefImpl() {
        // Leaves name, nameJa, description and kind null until set.
        super();
    }

    /**
     * インスタンス生成した時にdescriptionなどを登録。
     * 
     * @param name
     * @param nameJa
     * @param description
     */
    public RecordTypeDefImpl(String name, String nameJa, String description) {
        super();
        this.name = name;
        this.nameJa = nameJa;
        this.description = description;
    }

    @Override
    public int getFieldCount() {
        // Counts from the list, which matches the map size as long as fields come only through the
        // add methods.
        return fldDefList.size();
    }

    @Override
    public FieldDef getFieldDef(String name) {
        return this.fldDefMap.get(name);
    }

    @Override
    public List<FieldDef> getFieldDefList() {
        return fldDefList;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getNameJa() {
        return nameJa;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameJa(String nameJa) {
        this.nameJa = nameJa;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Behaves the same as addFieldDef.
     */
    public void addFielDef(FieldDef def) throws SystemException {
        if (this.fldDefMap.containsKey(def.getName())) {
            throw new SystemException("duplicated field definition " + def.getQualifiedName());
        }
        this.fldDefList.add(def);
        this.fldDefMap.put(def.getName(), def);
    }

    /**
     * フィールド定義を追加します。
     * 
     * @param def
     *            フィールド定義
     * @throws SystemException
     *             フィールド定義で例外が発生したとき
     */
    public void addFieldDef(FieldDef def) throws SystemException {
        // Uniqueness is by getName, but the error text uses getQualifiedName, e.g. duplicated
        // field definition Order.price; the check precedes both insertions, so a rejected field
        // changes nothing.
        if (this.fldDefMap.containsKey(def.getName())) {
            throw new SystemException("duplicated field definition " + def.getQualifiedName());
        }
        this.fldDefList.add(def);
        this.fldDefMap.put(def.getName(), def);
    }

    @Override
    public String getKind(){
        return this.messageKind;
    }
    /**
     * メッセージの種別をセットあるいは上書きします。
     * 
     * @param messageKind
     */
    public void setMessageKind(String messageKind) {
        this.messageKind = messageKind;
    }
}
