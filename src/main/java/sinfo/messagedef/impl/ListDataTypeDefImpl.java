/*
 * Definition of a list type: the names and description are fixed at construction, the element
 * details are set later through setters, and a width is kept for the element count.
 */
package sinfo.messagedef.impl;

import sinfo.messagedef.DataTypeDef;
import sinfo.messagedef.ListDataTypeDef;

/**
 * リスト型定義です。要素の型定義は設定されるまでnullです。
 */
public class ListDataTypeDefImpl implements ListDataTypeDef {

    private static final long serialVersionUID = -3650187512930440127L;

    /**
     * Width of the count in fixed-format data, e.g. "003".
     */
    private int lengthOfCount = 3;

    private String name;

    private String nameJa;

    private String description;

    /**
     * The element field name and type name are plain strings set by their setters;
     * getElementTypeDef returns only what setElementTypeDef stored, and nothing is resolved from
     * the type name here.
     */
    private String elementFieldName;

    private String elementTypeName;

    private DataTypeDef elementTypeDef;

    /**
     * The element fields stay null after construction.
     */
    public ListDataTypeDefImpl(String name, String nameJa, String description) {
        this.name = name;
        this.nameJa = nameJa;
        this.description = description;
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
    public String getDescription() {
        return description;
    }

    @Override
    public int getLengthOfCount() {
        // No setter exists in this class, so every instance returns 3.
        return lengthOfCount;
    }

    @Override
    public String getElementFieldName() {
        return elementFieldName;
    }

    public void setElementFieldName(String elementFieldName) {
        this.elementFieldName = elementFieldName;
    }

    @Override
    public DataTypeDef getElementTypeDef() {
        return elementTypeDef;
    }

    public void setElementTypeDef(DataTypeDef elementTypeDef) {
        this.elementTypeDef = elementTypeDef;
    }

    public void setElementTypeName(String elementTypeName) {
        this.elementTypeName = elementTypeName;
    }
}
