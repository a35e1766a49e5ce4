package com.dorlatia

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTestSupport() {
    @Test
    fun startShowsSplashThenLogin() {
        launch()
        assertEquals(R.id.nav_splash, destination)
        waitFor(R.id.nav_login)
    }
}
