package com.library.plist;

import java.util.Date;

/**
 * a Date that can hold a date.
 */
class DateObject extends PListObject<Date> {

    DateObject(Date value) {
        super(value);
    }

    @Override
    public Date getDate() throws PListException {
        // The Date is returned as stored, not copied, so changing it changes this object.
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
        // Date.toString() gives the default Java format, not the ISO 8601 text plist date elements
        // use.
        xml.append(getValue().toString());
        xml.append("</date>");
        xml.append('\n');
    }
}
