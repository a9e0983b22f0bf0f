/*
 * Contract for enum-like values that expose a code, a name and a Japanese name.
 */
package sinfo.common;

public interface EnumValue {
	String getCode();

	String getName();

	String getNameJa();
}
