/*
 * Plist node that wraps a Date. getDate returns the stored object, and toString writes it as an
 * indented date element on its own line.
 */
package com.library.plist;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * a Date that can hold a date.
 */
class DateObject extends PListObject<Date> {

    DateObject(Date value) {
        super(value);
    }

    @Override
    public Date getDate() throws PListException {
        return getValue();
    }

    @Override
    Type getType() {
        return Type.Date;
    }

    @Override
    void toString(StringBuffer xml, int identLevel, int indentSize) {
        insertSpaces(xml, identLevel, indentSize);
        xml.append("<date>");
        // plist date elements use ISO 8601 text in UTC.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // Without this line the formatter would use the device's default zone, while the literal Z
        // in the pattern would still mark the text as UTC.
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        xml.append(iso.format(getValue()));
        xml.append("</date>");
        xml.append('\n');
    }
}
