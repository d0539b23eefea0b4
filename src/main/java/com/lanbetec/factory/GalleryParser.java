/*
 * Shared base for gallery parsers. parse fills the package-level items and extras, which the
 * getters then return; both stay null until a subclass assigns them.
 */
package com.lanbetec.factory;

import com.lanbetec.model.GalleryItem;

import java.util.HashMap;
import java.util.List;

public abstract class GalleryParser {

    // MARK - VARIABLE
    List<GalleryItem> items;
    HashMap<String, Object> extras;

    public abstract void parse(String data, String currentLink, String title, String titleContent);

    public List<GalleryItem> gallery() {
        return items;
    }

    public HashMap<String, Object> getExtras() {
        return extras;
    }
}
