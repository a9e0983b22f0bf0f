/*
 * Base holder for a simple type's name, Japanese name and description; with no constructor of its
 * own, all three stay null until the public setters fill them, as SimpleTypeDefImpl's constructor
 * does.
 */
package sinfo.messagedef.impl;

import sinfo.messagedef.SimpleTypeDef;

/**
 * 簡単なデータ型定義の基底クラス。
 * 
 * 
 */
public class AbstractSimpleTypeDef implements SimpleTypeDef {

    private static final long serialVersionUID = -8337286426990833080L;

    private String description;

    private String name;

    private String nameJa;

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

}
