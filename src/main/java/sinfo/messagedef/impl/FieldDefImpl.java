/*
 * Mutable field definition holding a field's name, display texts, type, size and position inside
 * an enclosing record. The constructor fixes the owner, name and type; the rest is filled through
 * setters, and getQualifiedName joins the owner's name with the field's.
 */
package sinfo.messagedef.impl;

import java.lang.reflect.Field;

import sinfo.messagedef.DataTypeDef;
import sinfo.messagedef.FieldDef;
import sinfo.messagedef.RecordTypeDef;

/**
 * フィールド定義クラス。
 * 
 */
public class FieldDefImpl implements FieldDef {

    private int index;
    
    /**
     * Empty-string defaults last for nameJa and description until set; name is overwritten by the
     * constructor argument, even with null.
     */
    private String name = "";

    private String nameJa = "";

    private String description = "";

    /**
     * 0 when setMaxSize is never called.
     */
    private int maxSize;
    
    /**
     * Kept apart from type; nothing in this class derives one from the other.
     */
    private String typeName;
    
    private DataTypeDef type;

    private RecordTypeDef enclosingRecordType;

    private Field javaField;
    
    public FieldDefImpl(RecordTypeDef enclosingRecordType,String name, DataTypeDef type) {
        this.enclosingRecordType = enclosingRecordType;
        this.name = name;
        this.type = type;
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

    public void setType(DataTypeDef type) {
        this.type = type;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNameJa() {
        return nameJa;
    }


    @Override
    public DataTypeDef getType() {
        return type;
    }


    /**
     * @return typeName
     */
    public String getTypeName() {
        return typeName;
    }


    /**
     * @param typeName セットする typeName
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
    
    public RecordTypeDef getEnclosingRecordType() {
        return this.enclosingRecordType;
    }

    @Override
    public String getQualifiedName() {
        StringBuilder builder = new StringBuilder();
        // Without an enclosing record only the bare name is returned: owner Order with name price
        // gives Order.price, no owner gives price.
        if (enclosingRecordType != null) {
            builder.append(enclosingRecordType.getName());
            builder.append(".");
        }
        builder.append(name);
        return builder.toString();
    }

    @Override
    public int getIndex() {
        // Position set through setIndex; 0 until then.
        return index;
    }
    
    /**
     * @param javaField セットする javaField
     */
    public void setJavaField(Field javaField) {
        this.javaField = javaField;
    }


    /**
     * @return enclosingRecordType
     */
    public RecordTypeDef getEncosingRecordType() {
        // Returns the same owner as getEnclosingRecordType.
        return enclosingRecordType;
    }


    /**
     * @param enclosingRecordType セットする enclosingRecordType
     */
    public void setEncosingRecordType(RecordTypeDef enclosingRecordType) {
        // Replaces the owner, which changes later getQualifiedName results.
        this.enclosingRecordType = enclosingRecordType;
    }


    /**
     * @param index セットする index
     */
    public void setIndex(int index) {
        this.index = index;
    }


    @Override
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
