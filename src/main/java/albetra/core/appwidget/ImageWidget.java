/*
 * Shows a home-screen widget picture built from layered image parts stored in the app's assets.
 * Each redraw reloads the part catalogue, takes a given part list or builds a default one, moves
 * saved parts to the front, fills layer gaps with empty parts, and renders the result. Tapping the
 * logo broadcasts back here to pick random parts; tapping the picture opens the main activity with
 * the part names.
 */
package albetra.core.appwidget;

import res.DrawableLoader;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RemoteViews;

import albetra.core.R;
import albetra.core.activity.MainActivity;
import albetra.core.model.ImageItem;
import albetra.core.model.ImagePart;

import app.data.AppContainer;

import app.dialogs.ImageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class ImageWidget extends AppWidgetProvider {

    // Inserts an empty part wherever the numbered layers of two neighbouring parts skip a layer.
    public static void addPlaceholders(ArrayList<ImagePart> list) {
        // The list grows inside the loop, so its size is re-read on each pass. After an insert,
        // the next pass lands on the empty part, and its null name skips that comparison.
        for (int i = 0; i < list.size(); i++) {
            ImagePart current = list.get(i);
            int next = i + 1;
            if (next < list.size()) {
                ImagePart nextPart = list.get(next);
                if (current.getImageName() != null && nextPart.getImageName() != null) {
                    String currentName = current.getImageName();
                    int nextNumber = 0;
                    int currentNumber = 0;
                    // A name containing "saved" counts as layer 0. Any other name must begin with
                    // a number and a dot, and its layer is that number minus one.
                    if (currentName.contains("saved")) {
                        currentNumber = 0;
                    } else {
                        currentNumber = Integer.parseInt(currentName.substring(0, currentName.indexOf("."))) - 1;
                    }
                    String nextName = nextPart.getImageName();
                    if (nextName.contains("saved")) {
                        nextNumber = 0;
                    } else {
                        nextNumber = Integer.parseInt(nextName.substring(0, nextName.indexOf("."))) - 1;
                    }
                    // Example: "3.1.png" followed by "5.1.png" gives layers 2 and 4, a gap of 2,
                    // so one empty part goes between them. A gap of 3 also gets only one, because
                    // the pair after the placeholder is never compared.
                    if (nextNumber - currentNumber > 1) {
                        list.add(next, new ImagePart(null));
                    }
                }
            }
        }
    }

    /**
     * Fills items from the asset folder "parts". A name holding ".0.png" starts a new item. Any
     * other PNG name is added to every item whose preview starts with the text before its first
     * dot, so a variant listed before its preview is dropped.
     */
    public static void loadParts(Context context, ArrayList<ImageItem> items) {
        AssetManager manager = context.getAssets();
        try {
            String[] list = manager.list("parts");
            if (list != null) {
                for (String name : list) {
                    if (name.endsWith(".png")) {
                        if (name.contains(".0.png")) {
                            items.add(new ImageItem(name));
                        } else {
                            int separator = name.indexOf(".");
                            if (separator != -1) {
                                String key = name.substring(0, separator);
                                Iterator<ImageItem> it = items.iterator();
                                while (it.hasNext()) {
                                    ImageItem item = it.next();
                                    if (item.getPreview().startsWith(key)) {
                                        item.addItem(name);
                                    }
                                }
                            }
                        }
                    } else {
                        // The first name not ending in ".png" ends the whole scan, not just that
                        // entry.
                        break;
                    }
                }
            }
            // Sorting runs only when listing succeeds. On IOException the items added so far stay
            // unsorted and no error is reported.
            ImageUtils.sortItems(items);
        } catch (IOException e) {
        }
    }

    /**
     * Redraws one widget from image, or from a default image when image is null. The catalogue is
     * reloaded from assets on every call.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ArrayList<ImagePart> image) {
        ArrayList<ImageItem> items = new ArrayList<>();
        loadParts(context, items);
        if (image == null) {
            ArrayList<ImagePart> list = new ArrayList<>();
            image = list;
            for (ImageItem item : items) {
                for (String name : item.getItems()) {
                    // The default takes each item's names ending in ".1.png". A name with an
                    // underscore also adds a part named by the text after the first underscore,
                    // e.g. "2_red.1.png" adds "red.1.png".
                    if (name.endsWith(".1.png")) {
                        list.add(new ImagePart(name));
                        if (name.contains("_")) {
                            String color = name.substring(name.indexOf("_") + 1);
                            list.add(new ImagePart(color));
                        }
                    }
                }
            }
            // Saved parts move to the front before gaps are filled, because addPlaceholders
            // compares neighbours in the final order.
            ImageUtils.moveSavedToFront(image);
            addPlaceholders(image);
        }
        Intent intent = new Intent(context, ImageWidget.class);
        intent.setAction("ACTION_RANDOM");
        intent.putExtra("appWidgetId", appWidgetId);
        // Using the widget id as the request code keeps each widget's pending intent distinct, so
        // one widget's extras do not replace another's.
        PendingIntent randomWidget = PendingIntent.getBroadcast(context, appWidgetId, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? 167772160 : PendingIntent.FLAG_UPDATE_CURRENT);
        Intent openIntent = new Intent(context, MainActivity.class);
        openIntent.setAction("ACTION_WIDGET_OPEN");
        ArrayList<String> images = new ArrayList<>();
        // Placeholders add null entries, so the names handed to the activity keep the same
        // positions as the parts.
        for (ImagePart imagePart : image) {
            images.add(imagePart.getImageName());
        }
        openIntent.putStringArrayListExtra("WIDGET_OPEN", new ArrayList<>(images));
        PendingIntent openApp = PendingIntent.getActivity(context, appWidgetId, openIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? 167772160 : PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget_image);
        widget.setImageViewBitmap(R.id.widgetImage, ImageUtils.composeImages(context, image, context.getResources().getConfiguration().orientation, 300, 300));
        Drawable logo = DrawableLoader.getDrawable(context.getResources(), R.drawable.ic_logo, context.getTheme());
        if (logo != null) {
            // The logo is drawn into a bitmap at its intrinsic size so it can be set on the remote
            // view like the picture.
            Bitmap bitmap = Bitmap.createBitmap(logo.getIntrinsicWidth(), logo.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            logo.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            logo.draw(canvas);
            widget.setImageViewBitmap(R.id.widgetLogo, bitmap);
        }
        widget.setOnClickPendingIntent(R.id.widgetLogo, randomWidget);
        widget.setOnClickPendingIntent(R.id.widgetImage, openApp);
        appWidgetManager.updateAppWidget(appWidgetId, widget);
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId, null);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only ACTION_RANDOM with a valid widget id is handled here. Every intent still reaches
        // super.onReceive, which dispatches standard broadcasts such as updates to onUpdate.
        if (intent.getAction() != null && intent.getAction().equals("ACTION_RANDOM")) {
            int widgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                ArrayList<ImageItem> items = new ArrayList<>();
                loadParts(context, items);
                ArrayList<ImagePart> list = new ArrayList<>();
                for (ImageItem item : items) {
                    Random random = new Random();
                    ArrayList<String> part = new ArrayList<>();
                    AppContainer session = AppContainer.session;
                    ArrayList<String> premium = session.unlockedItems;
                    // The pool is all of the item's names when the session is premium, the item
                    // has fewer than 10 names, or nothing is unlocked. Otherwise it is only the
                    // unlocked names whose text before the first dot matches the preview's:
                    // preview "4.0.png" accepts "4.7.png" but not "5.2.png".
                    if (session.premium || item.getItems().size() < 10 || premium.isEmpty()) {
                        part.addAll(item.getItems());
                    } else {
                        ArrayList<String> newPart = new ArrayList<>();
                        for (String i : premium) {
                            String s = i.substring(0, i.indexOf("."));
                            String preview = item.getPreview();
                            if (s.equals(preview.substring(0, preview.indexOf(".")))) {
                                newPart.add(i);
                            }
                        }
                        part.addAll(newPart);
                    }
                    // An item with no such entry gets no part.
                    if (part.isEmpty()) continue;
                    // One name is drawn uniformly from the pool. As in the default image, an
                    // underscore in it adds a second part named by the text after the first
                    // underscore.
                    ImagePart p = new ImagePart(part.get(random.nextInt(part.size())));
                    list.add(p);
                    if (p.getImageName().contains("_")) {
                        String color = p.getImageName().substring(p.getImageName().indexOf("_") + 1);
                        list.add(new ImagePart(color));
                    }
                }
                ImageUtils.moveSavedToFront(list);
                addPlaceholders(list);
                // When no part was picked, the widget keeps its current picture.
                if (!list.isEmpty()) {
                    updateWidget(context, AppWidgetManager.getInstance(context), widgetId, list);
                }
            }
        }
        super.onReceive(context, intent);
    }
}
