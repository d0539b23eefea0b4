package com.library.plist;

/**
 * a String that can hold a String.
 */
class StringObject extends PListObject<String> {

    StringObject(String value) {
        super(value);
    }

    @Override
    public String getString() throws PListException {
        // May return null when the object was built with null.
        return getValue();
    }

    @Override
    Type getType() {
        return Type.String;
    }

    @Override
    public void toString(StringBuffer xml, int identLevel, int indentSize) {
        insertSpaces(xml, identLevel, indentSize);
        xml.append("<string>");
        // Text is written without escaping, so "<" or "&" in the value give invalid XML.
        xml.append(getValue());
        xml.append("</string>");
        xml.append('\n');
    }
}
