package com.im.df.api.ddl;

import java.util.List;

/**
 * The items of one kind that a data object holds, such as the fields of an entity.
 */
public interface DFItems<T> {

    List<T> getItems();
}
