package ru.valvoro.ctc_android_adsdk.view

/**
 * The view that holds and plays a VAST document is VASTView.
 */
typealias VASTHolderView = VASTView
