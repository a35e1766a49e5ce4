/*
 * Carries the phone and password for the second registration step to and from a Bundle under the
 * keys "phone" and "password". toBundle writes both keys even when a value is null, so a Bundle it
 * builds always passes fromBundle's checks.
 */
package com.dorlatia.ui.setting

import android.os.Bundle
import androidx.navigation.NavArgs

data class RegisterStep2FragmentArgs(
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
        fun fromBundle(bundle: Bundle): RegisterStep2FragmentArgs {
            // Sets the loader the Bundle uses if it still has to unparcel its contents before the
            // reads below.
            bundle.setClassLoader(RegisterStep2FragmentArgs::class.java.classLoader)
            val __phone : String?
            if (bundle.containsKey("phone")) {
                // A present key that holds null gives a null phone; only an absent key throws.
                __phone = bundle.getString("phone")
            } else {
                throw IllegalArgumentException("Required argument \"phone\" is missing and does not have an android:defaultValue")
            }
            val __password : String?
            if (bundle.containsKey("password")) {
                __password = bundle.getString("password")
            } else {
                throw IllegalArgumentException("Required argument \"password\" is missing and does not have an android:defaultValue")
            }
            return RegisterStep2FragmentArgs(__phone, __password)
        }
    }
}
