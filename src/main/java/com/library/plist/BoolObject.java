/*
 * Plist node that wraps a Boolean. getBool unboxes it, and toString writes an indented
 * self-closing true or false element followed by a newline.
 */
package com.library.plist;

/**
 * a Bool that can hold booleans.
 */
class BoolObject extends PListObject<Boolean> {

    BoolObject(Boolean value) {
        super(value);
    }

    @Override
    public boolean getBool() throws PListException {
        // If the wrapped value is null, this unboxing throws NullPointerException.
        return getValue().booleanValue();
    }

    @Override
    Type getType() {
        return Type.Bool;
    }

    @Override
    public void toString(StringBuffer xml, int identLevel, int indentSize) {
        insertSpaces(xml, identLevel, indentSize);
        xml.append(getValue().booleanValue() ? "<true />" : "<false />");
        xml.append('\n');
    }
}
