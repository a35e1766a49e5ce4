/*
 * Callback through which AdPagerAdapter reports the position of a tapped ad.
 */
package com.dorlatia.ui.home

interface AdItemClick {
    fun onItemClick(position: Int)
}
