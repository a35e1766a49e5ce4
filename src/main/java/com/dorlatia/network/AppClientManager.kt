package com.dorlatia.network

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.dorlatia.utils.Constants
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * @property service 呼叫不同 API
 */
class AppClientManager private constructor(){

    companion object{
        val instance: AppClientManager by lazy { AppClientManager() }
    }
    private val logging = HttpLoggingInterceptor(object :HttpLoggingInterceptor.Logger{
        override fun log(message: String) {
            Log.i("interceptor msg", message)
        }
    })
    /**
     * Initializers run in declaration order, so this runs after logging exists and before
     * okHttpClient is built with it.
     */
    init {
        // Headers only: bodies carry passwords. The session token is kept out of the log output too.
        logging.level = HttpLoggingInterceptor.Level.HEADERS
        logging.redactHeader(Constants.Network.HEADER_TOKEN)
    }
    private val okHttpClient = OkHttpClient().newBuilder()
        .addInterceptor(logging)
        .build()

    lateinit var service : ApiService

    /**
     * Call this once before reading service, because reading the lateinit property earlier throws.
     * Endpoint paths have no leading slash, so they resolve beneath the base URL's api/ segment.
     * The base URL is the setting dorlatia.api.url (a system property), by default Constants.Network.URL_API.
     */
    fun init() {
            val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("dorlatia.api.url") ?: Constants.Network.URL_API)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                // Replies reach the main thread, as on a device, also where Retrofit does not detect Android (Robolectric)
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
            service = retrofit.create(ApiService::class.java)

    }
}
