package app.holder

import android.content.ClipData
import android.content.ClipDescription
import android.content.ContentProviderClient
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.util.Log
import android.view.ContentInfo
import android.view.GestureDetector
import android.view.View
import android.view.Window
import android.view.WindowInsetsController
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.location.LocationAvailability
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.behavior.swipeDirection
import com.google.android.material.imageview.ShapeableImageView
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import app.accessibility.ViewCommand
import app.batch.ResultList
import androidx.viewpager.widget.ViewPager
import app.billing.StringBuilderUtils
import app.binding.ActionHandlerHolder
import app.callbacks.CallbackAdapter
import app.clip.InputContentBase
import app.compat.ContentInfoUtils
import app.db.ConnectionWrapper
import app.db.Database
import app.db.StatementHolder
import app.dbutil.DbHelpers
import app.divtabs.ItemHolder
import app.divtabs.TabsPagerHolder
import app.gallery.ui.ThumbnailViewHolder
import app.enums.ErrorActions
import app.errors.ErrorEntry
import app.events.StoreListener
import app.flow.ValueFlow
import app.flow.ValueSink
import app.flowinternal.SafeSink
import app.fonts.ContentQuery
import app.gallery.ui.GalleryHolder
import app.images.BitmapCallback
import app.input.InputContentApi25
import com.google.android.gms.location.LocationCallback
import app.pager.FramesBinding
import app.picker.PickerCallback
import app.results.ResultHolder
import app.tabs.Tab
import app.tabs.TabBar
import app.tabs.TabCallback
import app.tabs.TabSelectedListener
import app.templates.TemplateProvider
import app.values.TypeHelper
import app.view.ContentBuilder
import app.view.ContentCallback
import app.view.ContentInfoHolder
import app.view.ViewHelper
import androidx.core.view.ViewCompat
import albetra.core.App

/**
 * Holds a single [value]; [tag] selects which of the implemented roles this instance plays.
 */
class TaggedHolder(val tag: Int, var value: Any?) :
    StoreListener, CallbackAdapter, ContentQuery, ContentCallback, BitmapCallback, ValueFlow,
    TabSelectedListener, TabCallback, TemplateProvider, ViewCommand, MenuPresenter.Callback,
    ContentBuilder, TypeHelper {

    /**
     * Runs the task on the executor held in value, which the single-tag constructor creates for
     * any tag other than 5 or 29; any other held type fails the cast.
     */
    fun execute(runnable: Runnable) {
        (value as ThreadPoolExecutor).execute(runnable)
    }
    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * no result or error comes back to the caller.
     */
    fun putString(key: String, value: String) {
        (this.value as SharedPreferences).edit().putString(key, value).apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        (this.value as SharedPreferences).edit().putBoolean(key, value).apply()
    }
    /**
     * Requires value to be the ContentInfo.Builder made by the ClipData constructor; the built
     * ContentInfo is wrapped in a PickerCallback, then in a ContentInfoHolder.
     */
    override fun build(): ContentInfoHolder {
        return ContentInfoHolder(PickerCallback((value as ContentInfo.Builder).build()))
    }

    /**
     * Clears the image by setting a null bitmap, so the previous picture is dropped from whichever
     * view the tag selects.
     */
    override fun onImageCleared() {
        // Tag 6 holds a GalleryHolder; every other tag (4) a ThumbnailViewHolder.
        when (tag) {
            6 -> {
                (value as GalleryHolder).binding.image.setImageBitmap(null)
            }
            else -> {
                (((value as ThumbnailViewHolder).binding.second) as ShapeableImageView).setImageBitmap(null)
            }
        }
    }

    /**
     * Same as onImageCleared.
     */
    override fun onImageFailed() {
        when (tag) {
            6 -> {
                val item = value as GalleryHolder
                item.binding.image.setImageBitmap(null)
            }
            else -> {
                val item = value as ThumbnailViewHolder
                (item.binding.second as ShapeableImageView).setImageBitmap(null)
            }
        }
    }

    /**
     * Releases the provider client obtained by the Context/Uri constructor; when that acquisition
     * returned null, this does nothing.
     */
    override fun close() {
        val client = value as ContentProviderClient?
        client?.release()
    }

    /**
     * Like setLinkUri and setFlags, this changes the builder in place, so these calls must come
     * before build() to affect its result.
     */
    override fun setExtras(bundle: Bundle) {
        ContentInfoUtils.setExtras(value as ContentInfo.Builder, bundle)
    }

    /**
     * Returns false only when tag 22's behavior refuses to dismiss the view; every other path
     * returns true, even when the pager does not move.
     */
    override fun perform(view: View): Boolean {
        when (tag) {
            22 -> {
                val behavior = this.value as SwipeDismissBehavior<*>
                if (behavior.canSwipeDismissView(view) == false) {
                    return false
                } else {
                    // Layout direction decides which screen edge "start" and "end" refer to, so it
                    // must be read before the offset is chosen.
                    val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL

                    val direction = behavior.swipeDirection
                    // The view slides left (negative offset) when the swipe runs toward the left
                    // edge: start-to-end in RTL, or end-to-start in LTR; e.g. width 300, LTR,
                    // END_TO_START gives -300, otherwise +300.
                    val offset = if (((direction == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && isRtl) || (direction == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && !isRtl))) {
                        -view.width
                    } else {
                        view.width
                    }
                    // Moving the view by its full width puts it just off-screen, and alpha 0 hides
                    // it before the dismiss listener runs.
                    ViewCompat.offsetLeftAndRight(view, offset)

                    view.alpha = 0F
                    val listener = behavior.listener
                    if (listener != null) {
                        listener.onDismiss(view)
                        return true
                    } else {
                        return true
                    }
                }
            }
            else -> {
                // The target index comes from the ViewPager2 passed in, but the page change is
                // applied to the pager inside the held FramesBinding.
                val nextItem = (view as ViewPager2).currentItem + 1
                val pager = (value as FramesBinding).viewPager as ViewPager2
                // Only moves when user input is enabled on the pager.
                if (pager.isUserInputEnabled) {
                    pager.setCurrentItem(nextItem, true)
                    return true
                } else {
                    return true
                }
            }
        }
    }

    /**
     * Returns the held Uri, which is Uri.EMPTY when the tag-5 constructor built this instance.
     */
    override fun defaultValue(): Any {
        return value as Uri
    }

    /**
     * A missing key, or a key mapped to null, gives null; a non-ResultHolder value fails the cast.
     */
    override fun get(key: String?): ResultHolder? {
        return (value as Map<*, *>).get(key) as ResultHolder?
    }

    override fun onMapUpdated(map: HashMap<*, *>) {}

    /**
     * Passes the held LocationAvailability unchanged to the listener, which must be a
     * LocationCallback.
     */
    override fun notifyListener(listener: Any) {
        (listener as LocationCallback).onLocationAvailability(this.value as LocationAvailability)
    }

    override fun setLinkUri(uri: Uri?) {
        ContentInfoUtils.setLinkUri(value as ContentInfo.Builder, uri)
    }

    override fun setFlags(flags: Int) {
        ContentInfoUtils.setFlags(value as ContentInfo.Builder, flags)
    }

    /**
     * Hands this instance to requireTemplate as the provider, along with the name and JSON data.
     */
    override fun resolve(name: String, data: JSONObject): ResultHolder {
        return StringBuilderUtils.requireTemplate(this, name, data)
    }

    override fun onImageLoaded(bitmap: Bitmap) {
        when (tag) {
            6 -> {
                val item = value as GalleryHolder
                item.binding.image.setImageBitmap(bitmap)
            }
            else -> {
                val item = value as ThumbnailViewHolder
                (item.binding.second as ShapeableImageView).setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Returns null when no provider client was acquired or the remote call fails, so callers must
     * handle a null cursor.
     */
    override fun query(
        uri: Uri?,
        projection: Array<out String>?,
        selectionArgs: Array<out String>?
    ): Cursor? {
        val client = value as ContentProviderClient?
        if (client == null) {
            return null
        }
        try {
            // The selection is fixed as "query = ?", so selectionArgs should supply exactly one
            // value; the !! throws if uri is null.
            return client.query(
                uri!!,
                projection,
                "query = ?",
                selectionArgs,
                null as String?,
                null as android.os.CancellationSignal?,
            )

        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            return null
        }
    }

    /**
     * Forwards the close to the window callback under the support action bar feature id; with no
     * callback nothing happens.
     */
    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        (value as Window).callback?.onPanelClosed(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu)
    }

    /**
     * Reports the submenu as handled even when the window has no callback.
     */
    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        val callback = (value as Window).callback
        callback?.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, subMenu)
        return true
    }

    /**
     * Tag 17 drives a ViewPager directly; other tags expect a TabBar whose selected listener is
     * itself a TaggedHolder wrapping a TabsPagerHolder.
     */
    override fun onTabSelected(tab: Tab) {
        when (tag) {
            17 -> {
                (value as ViewPager).setCurrentItem(tab.position)
            }
            else -> {
                // With no listener registered, the selection is ignored and the pager stays where
                // it is.
                val listener = (value as TabBar).selectedListener
                if (listener != null) {
                    ((listener as TaggedHolder).value as TabsPagerHolder).pager.setCurrentItem(tab.position)
                }
            }
        }
    }

    /**
     * Reselecting a tab runs the click action attached to that tab's item, if there is one,
     * instead of changing pages.
     */
    override fun onTabReselected(tab: Tab) {
        // Tag 17 holds a ViewPager, not a TabBar, so reselection has nothing to dispatch.
        if (tag == 17) {
            return
        }
        val tabBar = value as TabBar
        if (tabBar.selectedListener == null) {
            return
        }
        val position = tab.position
        val items = tabBar.items
        if (items != null) {
            // The item is looked up by the tab's position; a null item or an item without an
            // action ends the method with nothing done.
            val item = items.get(position) as ItemHolder?
            val action = if (item == null) null else item.data.action
            if (action != null) {
                val clickHandler = ((tabBar.selectedListener as TaggedHolder).value as TabsPagerHolder).clickHandler
                val bindingContext = clickHandler.context
                val divView = bindingContext.divView
                // The div view supplies an action handler only when it implements
                // ActionHandlerHolder; otherwise null is passed on to handleAction.
                val actionView = if (divView is ActionHandlerHolder) divView else null
                val actionHandler = actionView?.actionHandler
                val actionBinder = clickHandler.actionBinder
                val resolver = bindingContext.resolver
                // Skips actions that are disabled for the current resolver.
                if (!(action.isEnabled.evaluate(resolver) as Boolean)) {
                    return
                }
                // The action is dispatched with the "click" source label, through the binder
                // belonging to the pager's click handler.
                actionBinder.handleAction(divView, resolver, action, "click", null, actionHandler)
            }
        }
    }

    /**
     * value must be a suspend function that emits into the SafeSink; the sink is bound to the
     * caller's coroutine context.
     */
    override suspend fun collect(collector: ValueSink) {
        val safeSink = SafeSink(collector, coroutineContext)
        try {
            (value as suspend (SafeSink) -> Unit).invoke(safeSink)
        } finally {
            // Runs on normal completion, exceptions and cancellation alike, so the sink's
            // intercepted state is always released.
            safeSink.releaseIntercepted()
        }
    }

    /**
     * Checks the argument, not the held value: the parameter shadows the property.
     */
    override fun isTypeValid(value: Any): Boolean {
        return value is Uri
    }

    /**
     * value must be a function that opens the Database; the statements run in one transaction, and
     * each failure is handled according to actionOnError.
     */
    fun executeStatements(actionOnError: Int, vararg statements: StatementHolder): ResultList {
        // One-based position of the current statement, used only in error descriptions such as "(2
        // out 5)".
        var index = 1
        var currentStatement: StatementHolder? = null
        val errors = ArrayList<ErrorEntry>()
        var database: Database? = null
        var connection: ConnectionWrapper? = null
        try {
            database = (value as () -> Database).invoke()
            connection = ConnectionWrapper(database)
            val db = database.db
            db.beginTransaction()
            for (statement in statements) {
                currentStatement = statement
                try {
                    statement.run(connection)
                } catch (e: SQLException) {
                    // For a throwing action, the new SQLException leaves the loop and reaches the
                    // outer catch, so setTransactionSuccessful is skipped and a generic entry is
                    // recorded.
                    reportStatementError(currentStatement, index, statements, actionOnError, this, errors, e)
                } catch (e: IllegalStateException) {
                    reportStatementError(currentStatement, index, statements, actionOnError, this, errors, e)
                }
                index++
            }
            // Reached only when no exception escaped the loop; statement errors only collected in
            // the list still let the transaction be marked successful.
            db.setTransactionSuccessful()
        } catch (e: SQLException) {
            errors.add(ErrorEntry("Error during statements execution.", null, e))
        } catch (e: IllegalStateException) {
            errors.add(ErrorEntry("Error during statements execution.", null, e))
        } finally {
            // Cleanup runs in order: end the transaction, close the connection, then close the
            // database; each step is guarded for when opening failed early.
            if (database != null) {
                DbHelpers.endTransaction(database)
            }
            connection?.close()
            if (database != null) {
                DbHelpers.close(database)
            }
        }
        return ResultList(errors)
    }

    /**
     * Loads a Bitmap from the given resource id, reusing the cached instance
     * if that resource was already decoded.
     */
    fun loadCachedBitmap(context: Context, resourceId: Int, config: Bitmap.Config?): Bitmap? {
        // value must be the HashMap that getInstance installs; the cache is keyed by resource id
        // only, so a second call with a different config still returns the first decoded bitmap.
        val cache = value as HashMap<Int, Bitmap>
        var bitmap: Bitmap? = cache.get(resourceId)
        if (bitmap == null) {
            val options = BitmapFactory.Options()
            // Turning off scaling keeps the decoded bitmap at the resource's pixel size instead of
            // adjusting it for screen density.
            options.inScaled = false
            options.inPreferredConfig = config
            bitmap = BitmapFactory.decodeResource(context.resources, resourceId, options)
            // A failed decode returns null and is not cached, so the next call for that id tries
            // to decode again.
            if (bitmap != null) {
                cache.put(resourceId, bitmap)
            }
        }
        return bitmap
    }
    /**
     * Both a missing key and a stored null come back as an empty string.
     */
    fun getString(key: String): String {

        val string = (this.value as SharedPreferences).getString(key, "")
        return string ?: ""

    }
    /**
     * Tag 5 holds Uri.EMPTY, tag 29 a new Rect, and every other tag a new thread pool.
     */
    constructor(tag: Int) : this(tag, null) {
        when (tag) {
            5 -> {
                this.value = Uri.EMPTY
            }
            29 -> {
                this.value = Rect()
            }

            else -> {
                // Keeps 3 core threads, with no practical upper limit; because a SynchronousQueue
                // stores no tasks, each task goes to an idle thread or a new one, and idle extra
                // threads stop after 60 seconds.
                this.value = ThreadPoolExecutor(
                    3,
                    Integer.MAX_VALUE,
                    60, TimeUnit.SECONDS,
                    SynchronousQueue<Runnable>()
                )
            }
        }
    }

    /**
     * Leaves value null; getInstance relies on this to install its bitmap cache.
     */
    constructor(tag: Int, unused: Boolean) : this(tag, null)


    /**
     * Tag 19 holds the app's private "MainPrefs" preferences, which putString, putBoolean and
     * getString use.
     */
    constructor(app: App): this(19, null) {
        this.value = app.getSharedPreferences("MainPrefs", Context.MODE_PRIVATE)
    }





    /**
     * Tag 11 stores a tag-15 ViewHelper whose insets controller is set directly.
     */
    constructor(controller: WindowInsetsController) : this(11, null) {
        val helper = ViewHelper(15, null)
        helper.insetsController = controller
        this.value = helper
    }
    /**
     * On API 30 and later the view goes into a ViewHelper; on older versions it goes into a
     * PickerCallback instead.
     */
    constructor(view: View) : this(11, null) {
        this.value = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val helper = ViewHelper(15, view)
            helper.view = view
            helper
        } else {
            PickerCallback(15, view)
        }
    }



    /**
     * Copies the input into a fresh 9-slot array, so later changes to the caller's array don't
     * affect this holder; an input longer than 9 throws, and a shorter one leaves zeros.
     */
    constructor(value: FloatArray): this(3, FloatArray(9)) {
        for (i in value.indices) {
            (this.value as FloatArray)[i] = value[i]
        }
    }

    constructor(context: Context, listener: GestureDetector.OnGestureListener, handler: Handler?): this(10, null) {
        this.value = GestureDetector(context, listener, handler)
    }


    /**
     * On API 25 and later the content goes into an InputContentApi25; on older versions it goes
     * into an InputContentBase.
     */
    constructor(content: Uri, description: ClipDescription, linkUri: Uri): this(14, null) {
        this.value = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            InputContentApi25(content, description, linkUri)
        } else {
            InputContentBase(content, description, linkUri)
        }
    }
    /**
     * The unstable client can be null when no provider matches the Uri; query and close both allow
     * for that.
     */
    constructor(context: Context, uri: Uri): this(7, null) {
        this.value = context.contentResolver.acquireUnstableContentProviderClient(uri)
    }

    /**
     * Tag 9 holds the ContentInfo builder that setExtras, setLinkUri, setFlags and build work on.
     */
    constructor(clip: ClipData, source: Int): this(9, null) {
        this.value = ContentInfoUtils.createBuilder(clip, source)
    }


    private fun onPageChange(tab: Tab) {}

    private fun onMapReset(map: HashMap<*, *>) {}

    private fun onMapCleared(map: HashMap<*, *>) {}

    /**
     * Inverts a matrix made only of scale and translation, returning a new holder: inverse scale
     * is 1/s and inverse translation is -t/s, e.g. scale 2 and translate 10 give 0.5 and -5.
     */
    fun invertMatrix(): TaggedHolder {
        val vals = FloatArray(9)
        System.arraycopy(value as FloatArray, 0, vals, 0, 9)
        val copy = TaggedHolder(vals)
        val newVals = FloatArray(9)
        System.arraycopy(copy.value as FloatArray, 0, newVals, 0, 9)
        val oldScaleX = newVals[Matrix.MSCALE_X]
        val oldScaleY = newVals[Matrix.MSCALE_Y]
        newVals[Matrix.MSCALE_X] = 1 / oldScaleX
        newVals[Matrix.MSKEW_X] = 0f
        // A zero scale gives infinite or NaN entries here, because float division does not throw.
        newVals[Matrix.MTRANS_X] = (value as FloatArray)[Matrix.MTRANS_X] / oldScaleX * -1
        newVals[Matrix.MSKEW_Y] = 0f
        newVals[Matrix.MSCALE_Y] = 1 / oldScaleY
        newVals[Matrix.MTRANS_Y] = (value as FloatArray)[Matrix.MTRANS_Y] / oldScaleY * -1
        newVals[Matrix.MPERSP_0] = 0f
        newVals[Matrix.MPERSP_1] = 0f
        newVals[Matrix.MPERSP_2] = 1f
        // Any skew and perspective in the source are dropped, with the last row reset to 0, 0, 1.
        return TaggedHolder(newVals)
    }

    companion object {
        @JvmField
        var instance: TaggedHolder? = null

        /**
         * Lazily creates one shared instance, checking inside a lock on the class so that
         * concurrent first calls build only one.
         */
        @JvmStatic
        fun getInstance(): TaggedHolder {
            return instance ?: synchronized(TaggedHolder::class.java) {
                // The boolean constructor leaves value null, so the HashMap installed here is the
                // cache that loadCachedBitmap uses.
                instance ?: TaggedHolder(0, false).also {

                    if (it.value == null) {
                        Runtime.getRuntime().maxMemory()
                        it.value = HashMap<Int, Bitmap>()
                    }


                    instance = it
                }
            }
        }

        /**
         * Builds a description from the statement and its one-based position, then either throws
         * or records it, depending on the error action.
         */
        @JvmStatic
        fun reportStatementError(
            statement: StatementHolder?,
            index: Int,
            statements: Array<out StatementHolder>,
            actionCode: Int,
            db: TaggedHolder,
            errors: ArrayList<ErrorEntry>,
            exception: RuntimeException
        ) {
            val description =
                "Exception at statement '$statement' ($index out ${statements.size})"
            // Only ordinals 0 and 1 are handled; any other ordinal drops the error and lets
            // execution continue.
            when (ErrorActions.ordinalOf(actionCode)) {
                0 -> {
                    // Wraps the original exception so its cause is kept when it reaches
                    // executeStatements' outer catch.
                    throw SQLException(description, exception)
                }
                1 -> {
                    errors.add(ErrorEntry(description, null, exception))
                }
            }
        }
    }
}
