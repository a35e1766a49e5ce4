/*
 * Carries the phone and password into the third registration step. It reads them from a Bundle
 * under the same "phone" and "password" keys that the step-two action writes. toBundle stores both
 * keys even for null values, so fromBundle accepts its output.
 */
package com.dorlatia.ui.setting

import android.os.Bundle
import androidx.navigation.NavArgs

data class RegisterStep3FragmentArgs(
    val phone: String?,
    val password: String?
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("phone", this.phone)
        result.putString("password", this.password)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RegisterStep3FragmentArgs {
            // Sets the loader the Bundle uses if its contents are still parcelled when read.
            bundle.setClassLoader(RegisterStep3FragmentArgs::class.java.classLoader)
            val __phone : String?
            if (bundle.containsKey("phone")) {
                __phone = bundle.getString("phone")
            } else {
                throw IllegalArgumentException("Required argument \"phone\" is missing and does not have an android:defaultValue")
            }
            val __password : String?
            if (bundle.containsKey("password")) {
                // A present key that holds null yields a null password; the exception fires only
                // when the key is absent.
                __password = bundle.getString("password")
            } else {
                throw IllegalArgumentException("Required argument \"password\" is missing and does not have an android:defaultValue")
            }
            return RegisterStep3FragmentArgs(__phone, __password)
        }
    }
}
