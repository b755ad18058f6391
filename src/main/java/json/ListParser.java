/*
 * Converts nested lists of strings, image parts and sublists to and from JSON array text. toJson
 * walks a list recursively, writing parts as objects and null as JSON null; parse reads such text
 * back through the same recursion, rebuilding parts and turning every other scalar into its string
 * form. A round trip keeps structure, parts and strings, but numbers or booleans come back as
 * strings.
 */
package json;

import albetra.core.model.ImagePart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON list form of the stored lists: strings, parts as {"imageName", "color"} objects, and
 * lists of these (the old gallery's list of part lists).
 */
public final class ListParser {
    private ListParser() {
    }

    /** Reads a list written by {@link #toJson}; text that is not such a list gives an empty list. */
    public static List<Object> parse(String json) {
        // A JSONException anywhere in the nesting aborts the whole read, so no partial list is
        // returned.
        try {
            return read(new JSONArray(json));
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    private static List<Object> read(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                list.add(read((JSONArray) value));
            } else if (value instanceof JSONObject) {
                JSONObject object = (JSONObject) value;
                ImagePart part = new ImagePart(object.isNull("imageName") ? null : object.getString("imageName"));
                // A missing or non-numeric color falls back to -1, e.g. {"imageName":"a"} yields a
                // part with color -1.
                part.setColor(object.optInt("color", -1));
                list.add(part);
            } else {
                list.add(value == JSONObject.NULL ? null : value.toString());
            }
        }
        return list;
    }

    public static String toJson(List<?> list) {
        return write(list).toString();
    }

    private static JSONArray write(List<?> list) {
        JSONArray array = new JSONArray();
        for (Object value : list) {
            if (value instanceof List) {
                array.put(write((List<?>) value));
            } else if (value instanceof ImagePart) {
                ImagePart part = (ImagePart) value;
                JSONObject object = new JSONObject();
                try {
                    object.put("imageName", part.getImageName() == null ? JSONObject.NULL : part.getImageName());
                    object.put("color", part.getColor());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                array.put(object);
            } else {
                // Other values are stored as given; parse reads each back as its toString text.
                array.put(value == null ? JSONObject.NULL : value);
            }
        }
        return array;
    }
}
