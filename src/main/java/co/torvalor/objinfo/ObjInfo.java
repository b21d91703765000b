/*
 * Holds the properties of one layout object and converts them to and from a custom XML string.
 * toXml serializes only fields that differ from their unset values, then replaces markup angle
 * brackets with U+3008 and U+3009 and escapes ampersands and quotes, so the output has no literal
 * angle brackets. parseXml undoes those replacements in reverse order before running a pull parser
 * over the result. Newlines in text travel as U+25D5. Offsets of zero or below, a zero timestamp
 * and counts of -1 are not written, and a U+25D5 already in the text comes back as a newline.
 */
package co.torvalor.objinfo;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ObjInfo {

	ObjType type = null;
	int index = -1;
	int rowCount = -1;
	int colsCount = -1;
	int itemCount = -1;
	String path;
	String caption;
	int offsetX;
	int offsetY;
	String condition;
	String temperature;
	String mapApqUrl;
	String cityApqUrl;
	String text;
	String longitude;
	String latitude;
	int textIndex = -1;
	long timeStamp;
	String language;
	
	/**
	 * Requires a non-null string. &amp; is turned back into & first, so the &amp;#12296; that
	 * toXml writes for a literal U+3008 becomes the character reference &#12296;, which the parser
	 * reads as text rather than a tag.
	 */
	public static ObjInfo parseXml(String xml) throws IOException, XmlPullParserException {
		ObjInfo objInfo = new ObjInfo();
		xml = xml.replace("&amp;", "&");
		xml = xml.replaceAll("&quot;", "\"");
		xml = xml.replaceAll("&apos;", "\'");
		
		// The substitute brackets become real ones only after the entities are restored, so the
		// pull parser sees ordinary markup.
		StringBuffer buffer = new StringBuffer();
		int length = xml.length();
		for (int i = 0; i < length; i++) {
			char c = xml.charAt(i);
			switch (c) {
			case '\u3008':
				buffer.append("<");
				break;
			case '\u3009':
				buffer.append(">");
				break;
			default:
				buffer.append(c);
				break;
			}
		}
		xml = buffer.toString();
		StringReader sr = new StringReader(xml);
		XmlPullParser parser = Xml.newPullParser();
		
		parser.setInput(sr);
		int parserType = parser.getEventType();
		// Walks all events; for each start tag naming a known field, nextText reads its content
		// and moves to the end tag. Other tags, including the objInfo root, are ignored, and a
		// repeated tag overwrites the earlier value.
		while(parserType != XmlPullParser.END_DOCUMENT){
			
			switch(parserType){
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if ("type".equals(name)) {
					// ObjType.valueOf and the Integer and Long conversions throw on unknown names
					// or non-numeric text, ending the parse; only textindex is guarded.
					objInfo.setType(ObjType.valueOf(parser.nextText()));
				}
				if ("index".equals(name)) {
					objInfo.setIndex(Integer.valueOf(parser.nextText()));
				}
				if ("rowCount".equals(name)) {
					objInfo.setRowCount(Integer.valueOf(parser.nextText()));
				}
				if ("colsCount".equals(name)) {
					objInfo.setColsCount(Integer.valueOf(parser.nextText()));
				}
				if ("itemCount".equals(name)) {
					objInfo.setItemCount(Integer.valueOf(parser.nextText()));
				}
				if ("path".equals(name)) {
					objInfo.setPath(parser.nextText());
				}
				if ("caption".equals(name)) {
					objInfo.setCaption(parser.nextText());
				}
				if ("offsetX".equals(name)) {
					objInfo.setOffsetX(Integer.valueOf(parser.nextText()));
				}
				if ("offsetY".equals(name)) {
					objInfo.setOffsetY(Integer.valueOf(parser.nextText()));
				}
				// Each U+25D5 is turned back into a newline, reversing toXml.
				if ("text".equals(name)) {
					String txt = parser.nextText();
					StringBuffer sb = new StringBuffer();
					int size = txt.length();
					for (int i = 0; i < size; i++) {
						char c = txt.charAt(i);
						switch (c) {
						case '\u25d5':
							sb.append("\n");
							break;
						default:
							sb.append(c);
							break;
						}
					}
					txt = sb.toString();
					objInfo.setText(txt);
				}
				if ("longitude".equals(name)) {
					objInfo.setLongitude(parser.nextText());
				}
				if ("latitude".equals(name)) {
					objInfo.setLatitude(parser.nextText());
				}
				if ("timeStamp".equals(name)) {
					objInfo.setTimeStamp(Long.valueOf(parser.nextText()));
				}
				if ("temperature".equals(name)) {
					objInfo.setTemperature(parser.nextText());
				}
				if ("condition".equals(name)) {
					objInfo.setCondition(parser.nextText());
				}
				// The tag name is lowercase here and in toXml; an unparsable value yields 0, not
				// the unset -1.
				if ("textindex".equals(name)) {
					try {
						objInfo.setTextIndex(Integer.parseInt(parser.nextText().toString()));
					} catch (Exception e) {
						objInfo.setTextIndex(0);
					}
				}
				if ("mapApqUrl".equals(name)) {
					objInfo.setMapApqUrl(parser.nextText());
				}
				if ("cityApqUrl".equals(name)) {
					objInfo.setCityApqUrl(parser.nextText());
				}
				if ("language".equals(name)) {
					objInfo.setLanguage(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			
			parserType = parser.next();
			
		}
	 
		return objInfo;
	}
	
	public ObjType getType() {
		return type;
	}

	public void setType(ObjType type) {
		this.type = type;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	public int getIndex() {
		return index;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public int getRowCount() {
		return rowCount;
	}
	public void setColsCount(int colsCount) {
		this.colsCount = colsCount;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getColsCount() {
		return colsCount;
	}
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getPath() {
		return path;
	}
	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getCaption() {
		return caption;
	}
	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	public String getText() {
		return text;
	}
	public void setTextIndex(int textIndex) {
		this.textIndex = textIndex;
	}
	public void setCondition(String condition) {
		this.condition = condition;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setMapApqUrl(String mapApqUrl) {
		this.mapApqUrl = mapApqUrl;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setCityApqUrl(String cityApqUrl) {
		this.cityApqUrl = cityApqUrl;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getTemperature() {
		return temperature;
	}
	public String getCondition() {
		return condition;
	}
	public int getTextIndex() {
		return textIndex;
	}
	public String getLanguage() {
		return language;
	}
	
	/**
	 * Writes fields in a fixed order inside an objInfo root element after a UTF-8 standalone
	 * declaration.
	 */
	public String toXml() throws IOException {
		StringWriter strWriter = new StringWriter();	  
		XmlSerializer serializer = Xml.newSerializer();	  
		serializer.setOutput(strWriter);  
		serializer.startDocument("UTF-8", true); 
		serializer.startTag(null, "objInfo");
		if (type != null) {
			serializer.startTag(null, "type");
			serializer.text(type.name());
			serializer.endTag(null, "type");
		}
		// Counts are written when 0 or more, so index 0 is kept while -1 stays unset.
		if (index > -1) {
			serializer.startTag(null, "index");
			serializer.text(index+"");
			serializer.endTag(null, "index");
		}
		if (rowCount > -1) {
			serializer.startTag(null, "rowCount");
			serializer.text(rowCount+"");
			serializer.endTag(null, "rowCount");
		}
		if (colsCount > -1) {
			serializer.startTag(null, "colsCount");
			serializer.text(colsCount+"");
			serializer.endTag(null, "colsCount");
		}
		if (itemCount > -1) {
			serializer.startTag(null, "itemCount");
			serializer.text(itemCount+"");
			serializer.endTag(null, "itemCount");
		}
		if (path != null) {
			serializer.startTag(null, "path");
			serializer.text(path);
			serializer.endTag(null, "path");
		}
		if (caption != null) {
			serializer.startTag(null, "caption");
			serializer.text(caption);
			serializer.endTag(null, "caption");
		}
		// Offsets are written only when positive, so 0 and negative offsets read back as 0.
		if (offsetX > 0) {
			serializer.startTag(null, "offsetX");
			serializer.text(offsetX+"");
			serializer.endTag(null, "offsetX");
		}
		if (offsetY > 0) {
			serializer.startTag(null, "offsetY");
			serializer.text(offsetY+"");
			serializer.endTag(null, "offsetY");
		}
		// Newline characters (10) become U+25D5 so the stored text has no line breaks; parseXml
		// restores them.
		if (text != null) {
			serializer.startTag(null, "text");
			StringBuffer s = new StringBuffer();
			int selen = text.length();
			for (int i = 0; i < selen; i++) {
				char c = text.charAt(i);
				switch (c) {
				case 10:
					s.append("\u25d5");
					break;
				default:
					s.append(c);
					break;
				}
			}
			serializer.text(s.toString());
			serializer.endTag(null, "text");
		}
		if (longitude != null) {
			serializer.startTag(null, "longitude");
			serializer.text(longitude + "");
			serializer.endTag(null, "longitude");
		}
		if (latitude != null) {
			serializer.startTag(null, "latitude");
			serializer.text(latitude + "");
			serializer.endTag(null, "latitude");
		}
		// A zero timestamp counts as unset and is left out.
		if (timeStamp != 0) {
			serializer.startTag(null, "timeStamp");
			serializer.text(timeStamp + "");
			serializer.endTag(null, "timeStamp");
		}
		if (temperature != null) {
			serializer.startTag(null, "temperature");
			serializer.text(temperature);
			serializer.endTag(null, "temperature");
		}
		if (condition != null) {
			serializer.startTag(null, "condition");
			serializer.text(condition);
			serializer.endTag(null, "condition");
		}
		if (textIndex > -1) {
			serializer.startTag(null, "textindex");
			serializer.text(textIndex + "");
			serializer.endTag(null, "textindex");
		}
		if (mapApqUrl != null) {
			serializer.startTag(null, "mapApqUrl");
			serializer.text(mapApqUrl);
			serializer.endTag(null, "mapApqUrl");
		}
		if (cityApqUrl != null) {
			serializer.startTag(null, "cityApqUrl");
			serializer.text(cityApqUrl);
			serializer.endTag(null, "cityApqUrl");
		}
		if (language != null) {
			serializer.startTag(null, "language");
			serializer.text(language);
			serializer.endTag(null, "language");
		}
		
		serializer.endTag(null, "objInfo");
		serializer.endDocument();
		// flush and close have no effect on a StringWriter; its content stays readable below.
		strWriter.flush();
		strWriter.close();
		
		String xmlStr = strWriter.toString();
		StringBuffer buffer = new StringBuffer();
		int length = xmlStr.length();
		for (int i = 0; i < length; i++) {
			char c = xmlStr.charAt(i);
			switch (c) {
			// Every markup bracket, including those of the declaration, becomes a substitute
			// bracket; the serializer has already written any < or > inside text as entities.
			case '<':
				buffer.append("\u3008");
				break;
			case '>':
				buffer.append("\u3009");
				break;
			// Substitute brackets in the text itself go as character references, so parseXml
			// keeps them as text.
			case '\u3008':
				buffer.append("&amp;#12296;");
				break;
			case '\u3009':
				buffer.append("&amp;#12297;");
				break;
			// Entities the serializer wrote are escaped again: &lt; becomes &amp;lt;, which the
			// first replacement in parseXml turns back into &lt;.
			case '&':
				buffer.append("&amp;");
				break;
			case '\"':
				buffer.append("&quot;");
				break;
			case '\'':
				buffer.append("&apos;");
				break;
			default:
				buffer.append(c);
				break;
			}
		}
		return buffer.toString();
	}
	
}
