package com.im.ijc.cf.api;

/**
 * Converts values, typed text among them, to the values of one field type.
 */
public interface CFDataConvertor {

    /**
     * Tells whether convert accepts the value.
     */
    boolean checkDataAcceptance(Object value);

    /**
     * Returns the value as a value of the field type. Only accepted values may be passed.
     */
    Object convert(Object value);
}
