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
        // Special characters in the text are written as XML entities.
        xml.append(escapeXml(getValue()));
        xml.append("</string>");
        xml.append('\n');
    }

    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
