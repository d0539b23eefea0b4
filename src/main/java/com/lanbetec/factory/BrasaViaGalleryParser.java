/*
 * Parses one gallery JSON payload into image items plus a map of the gallery's other top-level
 * fields. The payload may be a single object or an array, in which case only its first object is
 * read. Each entry of the "media" array becomes an ImageItem that shares the gallery title. Each
 * entry takes its caption from "hd_summary" and its image and thumbnail from fields that are
 * either plain strings or objects with a "src" key.
 */
package com.lanbetec.factory;

import com.lanbetec.model.ImageItem;
import com.library.utilities.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrasaViaGalleryParser extends GalleryParser {

    @Override
    public void parse(String data, String currentLink, String title, String titleContent) {
        // Both collections are replaced on every call, so results from an earlier parse never
        // carry over.
        items = new ArrayList<>();
        extras = new HashMap<>();

        try {
            JSONObject object = null;
            // If the data is neither an array nor an object, object stays null and both
            // collections are left empty without any exception.
            if (StringUtils.isJsonArray(data)) {
                object = new JSONArray(data).getJSONObject(0);
            } else if (StringUtils.isJsonObject(data)) {
                object = new JSONObject(data);
            }

            if (object != null) {
                // Gallery Title
                String galTitle = getTitle(object);

                if (object.has("media")) {
                    // Gallery Items
                    JSONArray mediaArray = object.getJSONArray("media");
                    for (int i = 0; i < mediaArray.length(); i++) {
                        JSONObject mediaObject = mediaArray.getJSONObject(i);
                        ImageItem imageItem = new ImageItem();
                        imageItem.setTitle(galTitle);
                        imageItem.setType("image");
                        // The index follows the position in the media array, starting at 0.
                        imageItem.setIndex(i);
                        imageItem.setExtension("jpg");
                        imageItem.setCaption(getCaption(mediaObject));
                        imageItem.setUrlThumbnail(getThumbnail(mediaObject));
                        imageItem.setUrl(getImage(mediaObject));
                        items.add(imageItem);
                    }
                }

                // Runs after the media loop, so an exception there leaves extras empty while
                // keeping the items already added.
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Copies every top-level field except the media list, e.g.
                    // {"title":"T","id":5,"media":[...]} gives extras {title=T, id=5}.
                    if (!key.equals("media")) {
                        Object value = object.get(key);
                        extras.put(key, value);
                    }
                }
            }

        } catch (Exception ex) {
            // Any JSON error ends parsing early; the items and extras filled so far are kept as
            // the result.
            ex.printStackTrace();
        }


    }

    private String getImage(JSONObject mediaObject) throws JSONException {
        // "image" may be "a.jpg" or {"src":"a.jpg"}; both give "a.jpg". Any other value, or a
        // missing key, gives "". An object without "src" throws and stops the whole parse.
        if (mediaObject.has("image")) {
            Object image = mediaObject.get("image");
            if (image instanceof String) {
                return (String) image;
            } else if (image instanceof JSONObject) {
                return ((JSONObject) image).getString("src");
            }
        }
        return "";
    }

    private String getThumbnail(JSONObject mediaObject) throws JSONException {
        // Same string-or-{"src"} rule as getImage, but reads the "thumb" key.
        if (mediaObject.has("thumb")) {
            Object thumb = mediaObject.get("thumb");
            if (thumb instanceof String) {
                return (String) thumb;
            } else if (thumb instanceof JSONObject) {
                return ((JSONObject) thumb).getString("src");
            }
        }
        return "";
    }

    private String getTitle(JSONObject mediaObject) throws JSONException {
        return mediaObject.has("title") ? mediaObject.getString("title") : "";
    }

    private String getCaption(JSONObject mediaObject) throws JSONException {
        return mediaObject.has("hd_summary") ? mediaObject.getString("hd_summary") : "";
    }

}
