/*
 * Pairs a format parser with a parse call. It returns the parser so the caller can read its items
 * and extras. setParser must run before parse; GalleryFactory handles this.
 */
package com.lanbetec.factory;

public class GalleryGenerator {

    // MARK - VARIABLE
    private GalleryParser parser;

    public GalleryParser parse(String data, String currentLink, String title, String titleContent) {
        parser.parse(data,currentLink,title,titleContent);
        return parser;
    }

    /**
     * Package-private, so only code in this package, such as GalleryFactory, can choose the
     * parser.
     */
    void setParser(GalleryParser parser) {
        this.parser = parser;
    }


}
