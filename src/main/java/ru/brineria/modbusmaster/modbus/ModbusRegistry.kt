/*
 * Pairs a register address with its value already formatted as text.
 */
package ru.brineria.modbusmaster.modbus

/**
 * Equality compares both the address and the formatted text.
 */
data class ModbusRegistry(var address: Int, var value: String)
