/*
 * Kinds of object that ObjInfo stores, written to XML with name() and read back with valueOf.
 */
package co.torvalor.objinfo;

public enum ObjType {

	PICTURE, VIDEO, TEXT, MAP, CALENDAR, WEATHER, BLANK, HEADER

}
