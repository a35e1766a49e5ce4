/*
 * Wraps the splash screen's two navigation actions, to login and to home, as argument-free
 * NavDirections built from their action ids.
 */
package com.dorlatia.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.dorlatia.R

/**
 * The private constructor leaves the companion's factory functions as the only entry points.
 */
class SplashFragmentDirections private constructor() {
    companion object {
        fun actionNavSplashToNavLogin(): NavDirections = ActionOnlyNavDirections(R.id.action_nav_splash_to_nav_login)
        fun actionNavSplashToNavHome(): NavDirections = ActionOnlyNavDirections(R.id.action_nav_splash_to_nav_home)
    }
}
