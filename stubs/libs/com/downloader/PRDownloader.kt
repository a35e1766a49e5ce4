// Stand-in for PRDownloader: downloads a URL over HTTP with OkHttp on a background thread into
// dirPath/fileName and reports the outcome to the listener on the main looper.
package com.downloader

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread
import okhttp3.OkHttpClient
import okhttp3.Request

object PRDownloader {
    internal lateinit var client: OkHttpClient

    /** Must be called once before any download. */
    @Suppress("UNUSED_PARAMETER")
    fun initialize(context: Context) {
        client = OkHttpClient()
    }

    fun download(url: String?, dirPath: String?, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)
}

class DownloadRequestBuilder internal constructor(
    private val url: String?,
    private val dirPath: String?,
    private val fileName: String
) {
    fun build() = DownloadRequest(url, dirPath, fileName)
}

class DownloadRequest internal constructor(
    private val url: String?,
    private val dirPath: String?,
    private val fileName: String
) {
    /**
     * This start returns nothing, while PRDownloader's start returns a download id.
     */
    fun start(listener: OnDownloadListener) {
        val client = PRDownloader.client
        thread(name = "PRDownloader") {
            val error = try {
                client.newCall(Request.Builder().url(url!!).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
                    val file = File(dirPath!!, fileName)
                    file.parentFile?.mkdirs()
                    file.outputStream().use { response.body!!.byteStream().copyTo(it) }
                }
                null
            } catch (e: Exception) {
                Error(e)
            }
            Handler(Looper.getMainLooper()).post {
                if (error == null) listener.onDownloadComplete() else listener.onError(error)
            }
        }
    }
}

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error?)
}

/** Why a download failed. */
class Error internal constructor(private val cause: Exception) {
    /**
     * This Error only wraps an exception, while PRDownloader's Error also tells server errors from
     * connection errors.
     */
    override fun toString() = cause.toString()
}
