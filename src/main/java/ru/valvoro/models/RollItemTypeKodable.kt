package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.json.JsonWriter

object RollItemTypeKodable: IKodable<RollItemType>{
    override fun readValue(reader: JsonReader): RollItemType {
        // Names must match the enum constants exactly, case included; any other string maps to
        // notSupported.
        val name = reader.readString()
        return RollItemType.values().firstOrNull { it.name == name } ?: RollItemType.notSupported
    }

    override fun writeValue(writer: JsonWriter, instance: RollItemType) {
        writer.writeString(instance.name)
    }
}
