/*
 * Holds a paired Bluetooth device's name and address for the device list.
 */
package ru.brineria.modbusmaster.bluetooth

data class PairedDevice(val name: String, val address: String)
