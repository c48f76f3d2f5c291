package ru.valvoro.ctc_android_adsdk.adSettings

import android.content.Context
import ru.valvoro.models.RollType

// No-op callback that ignores every loading event
fun Context.defaultAdLoadingCallback(): (RollType, Int, String) -> Unit =
    { _, _, _ -> }
