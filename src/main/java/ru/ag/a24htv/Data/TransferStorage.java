/*
 * Keeps a single PacketBatch in a static field, reachable from anywhere without an instance.
 */
package ru.ag.a24htv.Data;

public abstract class TransferStorage {
    public static PacketBatch packetBatch;
}
