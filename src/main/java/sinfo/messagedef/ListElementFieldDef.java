/*
 * Marker subtype of FieldDef for list elements, adding no members of its own.
 */
package sinfo.messagedef;

public interface ListElementFieldDef extends FieldDef {

}
