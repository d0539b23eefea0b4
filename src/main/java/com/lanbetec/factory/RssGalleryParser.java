package com.lanbetec.factory;

import com.lanbetec.model.EmbedItem;
import com.lanbetec.model.GalleryItem;
import com.lanbetec.model.ImageItem;
import com.lanbetec.model.LinkItem;
import com.lanbetec.model.VideoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON array of gallery entries into typed items, choosing the item class from each
 * entry's action. Entries are read in order and get their array position as index. Any exception
 * switches to a single fallback image built from the link, title and content passed to parse. This
 * parser never assigns extras.
 */
public class RssGalleryParser extends GalleryParser {

    @Override
    public void parse(String data, String currentLink, String title, String titleContent) {
        items = new ArrayList<>();
        try {
            // Each element is read as a string and then parsed as its own JSON object.
            JSONArray jArray = new JSONArray(data);
            for (int i = 0; i < jArray.length(); i++) {
                String currentString = jArray.getString(i);

                JSONObject jObject = new JSONObject(currentString);

                GalleryItem item;
                // Get galleryItem by action
                switch (getAction(jObject)) {
                    case "videoStream": {
                        VideoItem videoItem = new VideoItem();
                        videoItem.setUrlThumbnail(getThumbnailUrl(jObject));
                        videoItem.setCaption(getCaption(jObject));
                        videoItem.setExtension(getExtension(jObject));
                        videoItem.setTitle(getTitle(jObject));
                        item = videoItem;
                        break;
                    }
                    case "videoEmbed": {
                        EmbedItem embedItem = new EmbedItem();
                        // Only the preview image is set here; the embed HTML itself arrives
                        // through the URL set below.
                        embedItem.setPreviewUrl(getPreviewImageUrl(jObject));
                        item = embedItem;
                        break;
                    }
                    case "videoLink": {
                        LinkItem linkItem = new LinkItem();
                        linkItem.setPreviewText(getPreviewText(jObject));
                        linkItem.setPreviewTextColor(getPreviewTextColor(jObject));
                        linkItem.setPreviewUrl(getPreviewImageUrl(jObject));
                        item = linkItem;
                        break;
                    }
                    default: {
                        ImageItem imageItem = new ImageItem();
                        imageItem.setCaption(getCaption(jObject));
                        imageItem.setExtension(getExtension(jObject));
                        imageItem.setTitle(getTitle(jObject));
                        item = imageItem;
                        break;
                    }
                }
                // Set fields for any galleryItem
                item.setUrl(getUrl(jObject));
                // The type is the resolved action, so a ".mp4" URL is stored as "videoStream" even
                // if "Action" said otherwise.
                item.setType(getAction(jObject));
                item.setIndex(i);

                items.add(item);
            }

        } catch (Exception e) {
            // Items parsed before the failure stay in the list, and this fallback is added after
            // them with index 0. For example, if entry 2 lacks "URL", the list holds entries 0 and
            // 1 plus this item.
            ImageItem imageItem = new ImageItem();
            imageItem.setIndex(0);
            imageItem.setExtension("jpg");
            imageItem.setType("image");
            imageItem.setUrl(currentLink);
            imageItem.setTitle(title);
            imageItem.setCaption(titleContent);
            items.add(imageItem);
        }

    }

    private String getPreviewImageUrl(JSONObject json) throws JSONException {
        return json.has("PreviewImage") ? json.getString("PreviewImage") : "";
    }

    private String getPreviewText(JSONObject json) throws JSONException {
        return json.has("PreviewText") ? json.getString("PreviewText") : "";
    }

    private String getPreviewTextColor(JSONObject json) throws JSONException {
        return json.has("PreviewTextColor") ? json.getString("PreviewTextColor") : "";
    }

    private String getThumbnailUrl(JSONObject json) throws JSONException {
        return json.has("thumbnail") ? json.getString("thumbnail") : "";
    }

    private String getExtension(JSONObject json) throws JSONException {
        // The extension comes from the JSON "Type" key and defaults to "jpg"; it is separate from
        // the item type, which comes from the action.
        return json.has("Type") ? json.getString("Type") : "jpg";
    }

    private String getAction(JSONObject json) throws JSONException {
        // The action defaults to "image" when "Action" is missing. A URL containing ".mp4" always
        // overrides it, e.g. {"Action":"videoLink","URL":"x.mp4"} resolves to "videoStream".
        String action = json.has("Action") ? json.getString("Action") : "image";
        if (getUrl(json).contains(".mp4")) {
            action = "videoStream";
        }
        return action;
    }

    public String getTitle(JSONObject json) throws JSONException {
        // "Title" is required: entries that become images or video streams and lack it throw,
        // which triggers the fallback.
        return json.getString("Title");
    }

    private String getCaption(JSONObject json) throws JSONException {
        // Uses "Caption" when it is present and non-empty, otherwise "Desc", otherwise "".
        String caption = json.has("Caption") ? json.getString("Caption") : "";
        if (caption.length() == 0)
            caption = json.has("Desc") ? json.getString("Desc") : "";
        return caption;
    }

    public String getUrl(JSONObject json) throws JSONException {
        return json.getString("URL");
    }

}
