package com.lanbetec.factory;

/**
 * Builds a GalleryGenerator already set up with the parser for one input format.
 */
public class GalleryFactory {

    public static GalleryGenerator createRssGallery() {
        GalleryGenerator generator = new GalleryGenerator();
        generator.setParser(new RssGalleryParser());
        return generator;
    }

    public static GalleryGenerator brasaViaGallery() {
        GalleryGenerator generator = new GalleryGenerator();
        generator.setParser(new BrasaViaGalleryParser());
        return generator;
    }
}
