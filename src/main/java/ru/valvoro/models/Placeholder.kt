package ru.valvoro.models

/**
 * Values for the placeholders of a roll's URLs, by placeholder name.
 */
class Placeholder(val map: Map<String, String>)
