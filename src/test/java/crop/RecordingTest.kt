/*
 * Exercises the toolbar record button of MainActivity under Robolectric. Tapping it asks for
 * screen-capture consent, a granted result starts ScreenRecorderService, and a second tap stops
 * it. The finished video is then offered for export to a picked document tree or for sending to an
 * installed app. PickedFolderProvider backs the document tree with plain files under filesDir, so
 * an export can be checked by reading the bytes back. Tests build the service by hand from the
 * intent the app started and keep its controller so the @After hook can destroy it.
 */
package crop

import albetra.core.R
import albetra.core.activity.MainActivity
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsProvider
import android.view.View
import android.widget.Button
import androidx.core.content.FileProvider
import io.github.japskiddin.screenrecorder.ScreenRecorderService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** A folder the user can pick (OpenDocumentTree): documents are files in filesDir/picked. */
class PickedFolderProvider : DocumentsProvider() {
    /**
     * Returning true marks the provider as loaded.
     */
    override fun onCreate() = true
    /**
     * Roots and single documents are answered with empty cursors that carry only their id column;
     * the export here goes through create and open.
     */
    override fun queryRoots(projection: Array<out String>?): Cursor = MatrixCursor(arrayOf(DocumentsContract.Root.COLUMN_ROOT_ID))
    override fun queryDocument(documentId: String?, projection: Array<out String>?): Cursor = MatrixCursor(arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID))
    override fun queryChildDocuments(parentDocumentId: String?, projection: Array<out String>?, sortOrder: String?): Cursor = queryDocument(null, null)
    /**
     * A child is any id under the parent id plus a slash, so "picked/a.mp4" is a child of
     * "picked".
     */
    override fun isChildDocument(parentDocumentId: String, documentId: String) = documentId.startsWith("$parentDocumentId/")
    /**
     * New ids are parent/displayName, so a document created in tree "picked" becomes
     * "picked/<name>". openDocument maps that id to filesDir/picked/<name>, the path the export
     * test reads.
     */
    override fun createDocument(parentDocumentId: String, mimeType: String, displayName: String) = "$parentDocumentId/$displayName"
    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor {
        // The id is taken as a path relative to filesDir. Parent folders are created so the first
        // write into "picked" can open its file.
        val file = File(context!!.filesDir, documentId)
        file.parentFile!!.mkdirs()
        // parseMode turns the mode string, such as "w" or "rw", into ParcelFileDescriptor flags.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }
}

/** Screen recording from the toolbar record button, and the export of the video. */
@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    private lateinit var activity: MainActivity
    /**
     * This stays null until startRecording builds the controller; stopService only destroys it
     * when it is set.
     */
    private var service: ServiceController<ScreenRecorderService>? = null

    @Before
    fun start() {
        // FileProvider caches the roots of the first test's data folder in a static map
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // POST_NOTIFICATIONS is granted on the shadow application before any recording starts.
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun stopService() {
        service?.destroy()
    }

    /**
     * The record button's selected state is the recording indicator that the tests check.
     */
    private fun recordButton() = activity.findViewById<View>(R.id.toolbar_button5)!!

    /** Taps record, grants the capture, and runs the service that the app started. */
    private fun startRecording(): Intent {
        recordButton().performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult
        // The first tap must launch the system's screen-capture consent intent, which is compared
        // by component.
        assertEquals(activity.getSystemService(MediaProjectionManager::class.java)!!.createScreenCaptureIntent().component, capture.intent.component)
        // the system's consent hands back a projection token
        val consent = Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", Binder()) })
        // Delivering RESULT_OK with the token makes the activity start the recorder service, which
        // is read back on the next line.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, consent)
        val started = shadowOf(activity.application).nextStartedService
        // create, then startCommand with flags 0 and startId 1, runs onStartCommand with the exact
        // intent the app started.
        service = Robolectric.buildService(ScreenRecorderService::class.java, started).create().startCommand(0, 1)
        // Idling drains what the service start posted, so the recording state and indicators are
        // up to date.
        shadowOf(Looper.getMainLooper()).idle()
        return started
    }

    /** Records, stops, and stands in for the video that the shadowed MediaRecorder wrote. */
    private fun recordVideo(): File {
        startRecording()
        // The second tap stops recording. Destroying the service and idling let the activity
        // finish the recording and set pendingVideoPath.
        recordButton().performClick()
        service!!.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        // Four known bytes are written to the pending path so that exported and shared copies can
        // be compared byte for byte.
        return File(activity.pendingVideoPath!!).apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
    }

    @Test
    fun grantedCaptureStartsServiceAndTurnsIndicatorsOn() {
        val started = startRecording()
        assertEquals(ScreenRecorderService::class.java.name, started.component!!.className)
        assertTrue(activity.screenRecorder!!.isRecording())
        assertTrue(recordButton().isSelected)
        // The editor action button is visible only while recording; the stop test expects GONE.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.editor_action_button)!!.visibility)
    }

    @Test
    fun recordButtonAgainStopsRecording() {
        startRecording()
        recordButton().performClick()
        // Stopping shows up as a stopped-service intent naming ScreenRecorderService.
        assertEquals(ScreenRecorderService::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
        assertFalse(recordButton().isSelected)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.editor_action_button)!!.visibility)
    }

    @Test
    fun completedRecordingExportsToChosenFolder() {
        // The provider is registered under authority "folders", the same authority used for the
        // tree URI below.
        val info = ProviderInfo().apply {
            authority = "folders"; exported = true; grantUriPermissions = true
            readPermission = Manifest.permission.MANAGE_DOCUMENTS; writePermission = Manifest.permission.MANAGE_DOCUMENTS
        }
        Robolectric.buildContentProvider(PickedFolderProvider::class.java).create(info)
        val video = recordVideo()
        val dialog = ShadowDialog.getLatestDialog()
        // Tapping save in the completion dialog closes it and launches an OPEN_DOCUMENT_TREE
        // picker.
        dialog.findViewById<View>(R.id.video_save)!!.performClick()
        assertFalse(dialog.isShowing)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.action)
        // A tree rooted at document "picked" makes "picked" the parent id for createDocument.
        val folder = DocumentsContract.buildTreeDocumentUri("folders", "picked")
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(folder))

        // The export landed in filesDir/picked under the video's file name, with the same bytes.
        assertEquals(listOf<Byte>(1, 2, 3, 4), File(activity.filesDir, "picked/" + video.name).readBytes().toList())
        assertEquals(activity.getString(R.string.export_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun completedRecordingSharesToAnInstalledApp() {
        val youtube = "com.google.android.youtube"
        // The installed package carries a label, which the share button shows as its text.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = youtube
            applicationInfo = ApplicationInfo().apply { packageName = youtube; nonLocalizedLabel = "YouTube" }
        })
        val send = Intent(Intent.ACTION_SEND).setType("video/*").setPackage(youtube)
        // A resolve info for a video SEND intent aimed at that package makes it appear among the
        // share choices.
        shadowOf(activity.packageManager).addResolveInfoForIntent(send, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = youtube; name = "Upload" } })
        recordVideo()
        val choices = ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(R.id.video_choices)!!
        // single() requires exactly one Button among the choices' children; other child views are
        // ignored.
        val share = (0 until choices.childCount).map { choices.getChildAt(it) }.filterIsInstance<Button>().single()
        assertEquals("YouTube", share.text)
        share.performClick()

        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("video/*", sent.type)
        assertEquals(youtube, sent.`package`)
        // Sharing copies the video to cacheDir/shared/shared_files.mp4. The intent must carry that
        // copy's FileProvider URI under the app's authority.
        val copy = File(activity.cacheDir, "shared/shared_files.mp4")
        assertEquals(FileProvider.getUriForFile(activity, "albetra.rapsuperstar.avatarsmaker.provider", copy), sent.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM))
        assertEquals(listOf<Byte>(1, 2, 3, 4), copy.readBytes().toList())
    }
}
