// Stand-in for the instream ad player type and ad view of com.yandex.android:mobileads (not served):
// the view is a plain frame, the player type has nothing to call.
package com.yandex.mobile.ads.instream.player.ad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

interface InstreamAdPlayer

class InstreamAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
