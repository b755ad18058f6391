package app.data;

import android.content.SharedPreferences;

import albetra.core.App;
import albetra.core.model.ImagePart;
import app.holder.TaggedHolder;
import json.ListParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's stored state over the "MainPrefs" preferences. One instance, {@link #session}, is
 * made by App.onCreate; lists are kept in the JSON list form of {@link ListParser}.
 */
public class AppContainer {
    public static AppContainer session;

    /** Slots a first start gets for the gallery. */
    private static final int FIRST_SLOTS = 4;

    /** The preferences store: value is the SharedPreferences, putBoolean/getString write and read. */
    public final TaggedHolder store;
    public boolean premium;
    public boolean debug;
    /** Purchases granted without billing: no setting sets it, so the purchase checks stay in force. */
    public boolean billingDisabled;
    public int iconIndex;
    public final ArrayList<String> unlockedItems = new ArrayList<>();
    public final ArrayList<String> ownedProducts = new ArrayList<>();
    /** Gallery slots by position; "" is an empty slot. */
    public final TreeMap<Integer, String> slots = new TreeMap<>();

    public AppContainer(App app) {
        store = new TaggedHolder(app);
        premium = prefs().getBoolean("PREF_PREMIUM_ACTIVE", false);
        debug = prefs().getBoolean("PREF_DEBUG_PURCHASES", false);
        iconIndex = getInt(0, "PREF_ICON_INDEX");
        readList("PREF_UNLOCKED_ITEMS", unlockedItems);
        readList("PREF_OWNED_PRODUCTS", ownedProducts);
    }

    private SharedPreferences prefs() {
        return (SharedPreferences) store.getValue();
    }

    private void readList(String key, List<String> into) {
        String json = store.getString(key);
        if (json.length() > 0) {
            for (Object name : ListParser.parse(json)) {
                into.add((String) name);
            }
        }
    }

    public void putInt(int value, String key) {
        prefs().edit().putInt(key, value).apply();
    }

    public int getInt(int defaultValue, String key) {
        return prefs().getInt(key, defaultValue);
    }

    /** Stores the avatar's parts under PREF_SAVED_STATE. */
    public void saveParts(List<ImagePart> parts) {
        store.putString("PREF_SAVED_STATE", ListParser.toJson(parts));
    }

    public void unlockItems(List<String> items) {
        for (String item : items) {
            if (!unlockedItems.contains(item)) {
                unlockedItems.add(item);
            }
        }
        store.putString("PREF_UNLOCKED_ITEMS", ListParser.toJson(unlockedItems));
    }

    public void removeItem(String item) {
        unlockedItems.remove(item);
        store.putString("PREF_UNLOCKED_ITEMS", ListParser.toJson(unlockedItems));
    }

    public void savePurchases() {
        store.putString("PREF_OWNED_PRODUCTS", ListParser.toJson(ownedProducts));
    }

    /** Records an owned product. */
    public void unlock(String productId) {
        if (!ownedProducts.contains(productId)) {
            ownedProducts.add(productId);
        }
        savePurchases();
    }

    /** The avatar frame/icon chosen in the profile. */
    public void selectOption(int index) {
        iconIndex = index;
        putInt(index, "PREF_ICON_INDEX");
    }

    /**
     * Loads the stored slots, or makes the first empty ones when none were ever stored. Slots
     * already in memory are kept.
     */
    public void initSlots() {
        if (!slots.isEmpty()) {
            return;
        }
        String json = store.getString("PREF_GALLERY_SLOTS");
        if (json.length() > 0) {
            List<?> names = ListParser.parse(json);
            for (int i = 0; i < names.size(); i++) {
                slots.put(i, (String) names.get(i));
            }
        } else {
            for (int i = 0; i < FIRST_SLOTS; i++) {
                slots.put(i, "");
            }
            saveSlots();
        }
    }

    public void saveSlots() {
        store.putString("PREF_GALLERY_SLOTS", ListParser.toJson(new ArrayList<>(slots.values())));
    }

    /** The first empty slot, or -1 when every slot holds an image. */
    public int findFreeSlot() {
        for (Map.Entry<Integer, String> slot : slots.entrySet()) {
            if (slot.getValue().isEmpty()) {
                return slot.getKey();
            }
        }
        return -1;
    }

    public void saveImage(int index, String name) {
        slots.put(index, name);
        saveSlots();
    }

    public ArrayList<String> getSavedImages() {
        return new ArrayList<>(slots.values());
    }
}
