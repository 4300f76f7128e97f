// The device's part for runs under Robolectric (test class path only): registers the media store stand-in
// and fills it from a folder as a media scan would, one row a video file under DIR/<album>/, and gives
// Robolectric's media retriever each file's size, length and frames, so that thumbnails are made as on a
// device, through the file's path (ThumbnailUtils) or an open descriptor of it (Glide).
package device

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileDescriptor
import java.nio.file.Files
import java.nio.file.Paths

object Device {
    val VIDEO_TYPES = setOf("mp4", "mkv", "3gp", "webm", "avi", "mov", "mpg", "ts")
    const val LENGTH_MS = 10000L

    fun scan(dir: File) {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val descriptor = FileDescriptor::class.java.getDeclaredField("fd").apply { isAccessible = true }
        DataSource.setFileDescriptorTransform { fd, _ -> Files.readSymbolicLink(Paths.get("/proc/self/fd/${descriptor.getInt(fd)}")).toString() }
        val albums = dir.listFiles { file -> file.isDirectory }.orEmpty().sorted()
        for (file in albums.flatMap { it.listFiles().orEmpty().sorted() }.filter { it.extension.lowercase() in VIDEO_TYPES }) {
            val values = ContentValues()
            values.put(MediaStore.Video.Media.DATA, file.path)
            values.put(MediaStore.Video.Media.TITLE, file.nameWithoutExtension)
            values.put(MediaStore.Video.Media.ALBUM, file.parentFile.name)
            RuntimeEnvironment.getApplication().contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            // Every file gets the same fixed 320x240 size, a 10000 ms length and one dark-grey
            // frame whatever its real contents, whereas a real retriever reads these from the
            // file; the frame is kept at the middle time of 10000 × 1000 / 2 = 5,000,000 µs and at
            // 1 µs.
            ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320")
            ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240")
            ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, LENGTH_MS.toString())
            val frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)
            frame.eraseColor(Color.DKGRAY)
            ShadowMediaMetadataRetriever.addFrame(file.absolutePath, LENGTH_MS * 1000 / 2, frame)
            // The frame that the retriever gives when no time is asked for
            ShadowMediaMetadataRetriever.addFrame(file.absolutePath, 1, frame)
        }
    }
}
