// Stand-in for uCrop's crop screen: crops the source picture to its centred square, writes it as
// JPEG to the destination uri and finishes with RESULT_OK and that uri (RESULT_CANCELED if the
// picture cannot be read or written).
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle

class UCropActivity : Activity() {

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)!!
        val destination = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        try {
            val picture = contentResolver.openInputStream(source)!!.use { BitmapFactory.decodeStream(it) }
                ?: throw IllegalArgumentException("Not a picture: $source")
            val side = minOf(picture.width, picture.height)
            val square = Bitmap.createBitmap(picture, (picture.width - side) / 2, (picture.height - side) / 2, side, side)
            contentResolver.openOutputStream(destination)!!.use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination))
        } catch (e: Exception) {
            setResult(RESULT_CANCELED)
        }
        finish()
    }
}
