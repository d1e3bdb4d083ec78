package com.im.commons.db.ddl;

/**
 * The data types of database columns that the application handles.
 */
public enum GenericColumnType {
    INTEGER("Integer"),
    FLOAT("Float"),
    TEXT("Text"),
    DATE("Date");

    private final String displayName;

    GenericColumnType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
