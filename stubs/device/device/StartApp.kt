// The start under Robolectric, the app's host here: scans the folder given as -Dvideos into the media store
// stand-in, starts the launcher and prints each album row as the screen shows it.
package device

import android.widget.TextView
import com.jalbenia.dzvideoplayer.R
import com.jalbenia.dzvideoplayer.activities.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        Device.scan(File(System.getProperty("videos")))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val list = activity.findViewById<android.view.ViewGroup>(R.id.album_recycler)
        println("Albums: ${list.childCount}")
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("${row.findViewById<TextView>(R.id.albumName).text} | ${row.findViewById<TextView>(R.id.file_count).text}")
        }
    }
}

fun main() {
    val result = JUnitCore.runClasses(StartApp::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
