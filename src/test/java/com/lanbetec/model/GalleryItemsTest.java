package com.lanbetec.model;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import com.lanbetec.factory.RssGalleryParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryItemsTest {

    @SuppressWarnings("unchecked")
    @Test
    public void parsedGalleryTravelsInTheIntentExtra() {
        RssGalleryParser parser = new RssGalleryParser();
        parser.parse("[{\"URL\":\"http://h/a.jpg\",\"Title\":\"A\",\"Caption\":\"first\"},"
                + "{\"URL\":\"http://h/b.mp4\",\"Title\":\"B\",\"thumbnail\":\"http://h/b.jpg\"}]", "", "", "");

        // The gallery launcher hands the list over as the Serializable extra "gallery_item".
        Intent sent = new Intent().putExtra("gallery_item", (Serializable) parser.gallery());
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        List<GalleryItem> items = (List<GalleryItem>) received.getSerializableExtra("gallery_item");
        assertEquals(2, items.size());
        ImageItem image = (ImageItem) items.get(0);
        assertEquals("first", image.getCaption());
        // An image without a thumbnail is its own thumbnail.
        assertEquals("http://h/a.jpg", image.getUrlThumbnail());
        VideoItem video = (VideoItem) items.get(1);
        assertEquals("http://h/b.mp4", video.getUrl());
        assertEquals("http://h/b.jpg", video.getUrlThumbnail());
        assertEquals(1, video.getIndex());
    }
}
