/*
 * Abstract Android view that also implements AdView; it serves as the view type of the no-banner
 * provider.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context
import android.view.View

import ru.valvoro.interfaces.AdView

abstract class NoBannerView(context: Context) : View(context), AdView
