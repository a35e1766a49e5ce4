@file:JvmName("AutoLinkTextViewKt")

package com.dorlatia.utils

// Moment of the last ACTION_DOWN, used to ignore long presses on links
var time = 0L
