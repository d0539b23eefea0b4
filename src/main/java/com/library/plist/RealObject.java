/*
 * Plist node that wraps a Double. getReal unboxes it, and toString writes an indented real element
 * with the Double's text, so 1.5 gives 1.5 and one gives 1.0, then a newline.
 */
package com.library.plist;

/**
 * a Real that can hold a double.
 */
class RealObject extends PListObject<Double> {

    RealObject(Double value) {
        super(value);
    }

    @Override
    public double getReal() throws PListException {
        return getValue().doubleValue();
    }

    @Override
    Type getType() {
        return Type.Real;
    }

    @Override
    public void toString(StringBuffer xml, int identLevel, int indentSize) {
        insertSpaces(xml, identLevel, indentSize);
        xml.append("<real>");
        xml.append(getValue());
        xml.append("</real>");
        xml.append('\n');
    }
}
