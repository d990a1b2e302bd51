/*
 * Groups six mutable settings into one serializable data class, so copies compare equal by value.
 */
package ru.brineria.modbusmaster.modbus

import java.io.Serializable

data class ModbusSet(
    var id: Int,
    var bitrate: Int,
    var start: Int,
    var count: Int,
    var timeout: Long,
    var format: Int
) : Serializable
