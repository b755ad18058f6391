package unlocks;

import android.content.Context;
import android.content.SharedPreferences;

import json.ListParser;

import java.util.ArrayList;

/**
 * The editor's unlock flags (filters pack, frames, owned sticker packs), kept in the app's
 * "MainPrefs" preferences like the rest of the stored state.
 */
public class UnlockState {
    private static UnlockState instance;

    public final SharedPreferences prefs;
    public boolean filtersUnlocked;
    public boolean framesUnlocked;
    /** Product ids of the owned sticker packs. */
    public final ArrayList<String> purchasedIds = new ArrayList<>();

    private UnlockState(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("MainPrefs", Context.MODE_PRIVATE);
        filtersUnlocked = prefs.getBoolean("PREF_FILTERS_PACK_UNLOCKED", false);
        framesUnlocked = prefs.getBoolean("PREF_FRAMES_UNLOCKED", false);
        String packs = prefs.getString("PREF_STICKER_PACKS", "");
        if (packs.length() > 0) {
            for (Object id : ListParser.parse(packs)) {
                purchasedIds.add((String) id);
            }
        }
    }

    public static synchronized UnlockState get(Context context) {
        if (instance == null) {
            instance = new UnlockState(context);
        }
        return instance;
    }

    /** Forgets the loaded flags, so the next get reads them again (a new App). */
    public static synchronized void reset() {
        instance = null;
    }

    /** Adds or removes an owned sticker pack and stores the list. */
    public void setPackUnlocked(String productId, boolean unlocked) {
        purchasedIds.remove(productId);
        if (unlocked) {
            purchasedIds.add(productId);
        }
        prefs.edit().putString("PREF_STICKER_PACKS", ListParser.toJson(purchasedIds)).apply();
    }
}
