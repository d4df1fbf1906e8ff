package androidx.compose.ui.platform

/**
 * Screen size in dp, as provided through LocalConfiguration.
 */
class Configuration(
    val screenWidthDp: Int,
    val screenHeightDp: Int,
)
