// Stand-in for uCrop: starts UCropActivity for a picture and reads the cropped picture's uri back
// from the activity result.
package com.yalantis.ucrop

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

class UCrop private constructor(private val source: Uri, private val destination: Uri) {

    /** Starts the crop; the fragment gets the result in onActivityResult with [REQUEST_CROP]. */
    fun start(context: Context, fragment: Fragment) {
        val intent = Intent(context, UCropActivity::class.java)
            .putExtra(EXTRA_INPUT_URI, source)
            .putExtra(EXTRA_OUTPUT_URI, destination)
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, REQUEST_CROP)
    }

    companion object {
        const val REQUEST_CROP = 69
        internal const val EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri"
        internal const val EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri"

        /** A crop of the picture at [source], to be written as JPEG to [destination]. */
        @JvmStatic
        fun of(source: Uri, destination: Uri) = UCrop(source, destination)

        /** The uri of the cropped picture in a result intent of UCropActivity. */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)
    }
}
