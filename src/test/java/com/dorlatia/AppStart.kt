package com.dorlatia

import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): the app as it runs here, through splash to the first screen it
 * reaches; prints what that screen shows and saves a picture of it as target/screen.png.
 * Run with `mvn -B -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTestSupport() {
    @Test
    fun start() {
        // The app's Firestore config as its backend keeps it: this version is current
        FirebaseFirestore.getInstance().collection("fir_col_config").document("app_version_limit")
            .set(mapOf("android" to "1.0.0", "android_url" to server.apiUrl))
        launch()
        waitUntil("the first screen after splash") {
            destination != R.id.nav_splash && navHost.childFragmentManager.primaryNavigationFragment?.view != null
        }
        settle()
        val root = activity.window.decorView
        root.jumpDrawablesToCurrentState() // checked boxes are drawn checked, without their animation
        println("Screen: " + activity.resources.getResourceEntryName(destination!!))
        texts(root).forEach { println("  " + it) }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/screen.png")
    }
}
