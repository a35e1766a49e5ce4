/*
 * Callback that reports which photo position was tapped.
 */
package com.dorlatia.ui.profile

interface PhotoItemClick {
    fun onItemClick(position: Int)
}
