/*
 * Each subclass passes its value to the constructor, names its Type, and overrides only the getter
 * that matches that type. Asking for any other getter fails with a message that names both types.
 */
package com.library.plist;

import java.util.Date;

/**
 * Base of the plist values: holds the value, writes it as plist XML, and answers the typed getter
 * of its own type. The other typed getters throw PListException.
 */
public abstract class PListObject<T> {

    public enum Type {Bool, Date, Int, Real, String}

    private final T value;

    /**
     * Package-private, so only classes in this package can create values.
     */
    PListObject(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    abstract Type getType();

    /**
     * Appends this value as plist XML, indented by indentLevel * indentSize spaces.
     */
    abstract void toString(StringBuffer xml, int indentLevel, int indentSize);

    /**
     * For example, level 2 with size 4 appends 8 spaces; zero or a negative product appends none.
     */
    void insertSpaces(StringBuffer xml, int indentLevel, int indentSize) {
        for (int i = 0; i < indentLevel * indentSize; i++) {
            xml.append(' ');
        }
    }

    public boolean getBool() throws PListException {
        throw wrongType(Type.Bool);
    }

    public Date getDate() throws PListException {
        throw wrongType(Type.Date);
    }

    public int getInt() throws PListException {
        throw wrongType(Type.Int);
    }

    public double getReal() throws PListException {
        throw wrongType(Type.Real);
    }

    public String getString() throws PListException {
        throw wrongType(Type.String);
    }

    /**
     * Returns the exception instead of throwing it, so each getter can use a throw statement and
     * needs no return value. An Int asked for a String gives "not a String but a Int".
     */
    private PListException wrongType(Type asked) {
        return new PListException("not a " + asked + " but a " + getType());
    }
}
