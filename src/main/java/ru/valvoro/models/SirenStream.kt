/*
 * One stream entry whose protocol and url are both non-null strings.
 */
package ru.valvoro.models

class SirenStream(val protocol: String, val url: String)
