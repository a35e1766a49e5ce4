package com.dorlatia.utils

import com.dorlatia.R

/**
 * Emoji codes as they travel in chat text, and the image of each, by the same index.
 */
object EmojiConstants {
    val emojiString: List<String> = listOf(
        "[e01]", "[e02]", "[e03]", "[e04]", "[e05]", "[e06]", "[e07]", "[e08]",
        "[e09]", "[e10]", "[e11]", "[e12]", "[e13]", "[e14]", "[e15]", "[e16]"
    )

    val emojiRes: List<Int> = listOf(
        R.drawable.emoji_01, R.drawable.emoji_02, R.drawable.emoji_03, R.drawable.emoji_04,
        R.drawable.emoji_05, R.drawable.emoji_06, R.drawable.emoji_07, R.drawable.emoji_08,
        R.drawable.emoji_09, R.drawable.emoji_10, R.drawable.emoji_11, R.drawable.emoji_12,
        R.drawable.emoji_13, R.drawable.emoji_14, R.drawable.emoji_15, R.drawable.emoji_16
    )
}
