/*
 * Plist node that wraps an Integer. getInt unboxes it, and toString writes an indented integer
 * element holding the decimal text, then a newline.
 */
package com.library.plist;

/**
 * an Integer that can hold a Integer.
 */
class IntegerObject extends PListObject<Integer> {

    IntegerObject(Integer value) {
        super(value);
    }

    @Override
    public int getInt() throws PListException {
        return getValue().intValue();
    }

    @Override
    Type getType() {
        return Type.Int;
    }

    @Override
    void toString(StringBuffer xml, int identLevel, int indentSize) {
        insertSpaces(xml, identLevel, indentSize);
        xml.append("<integer>");
        // append(Object) goes through String.valueOf, so 42 prints as 42 and a null value prints
        // as null.
        xml.append(getValue());
        xml.append("</integer>");
        xml.append('\n');
    }
}
