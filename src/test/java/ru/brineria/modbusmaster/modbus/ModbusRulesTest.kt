/*
 * Unit-tests the Modbus CRC and MessageSlave's parsing of slave replies, with no Android views
 * involved. withCrc appends the CRC low byte first, as the wire order requires. settings builds
 * ModbusSet objects that differ only in the last argument, the format, so one reply can be read in
 * each format.
 */
package ru.brineria.modbusmaster.modbus

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ModbusRulesTest {
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    private fun withCrc(frame: ByteArray): ByteArray {
        val crc = ModbusCRC(ModbusCRC.getCRCInt(frame))
        return frame + byteArrayOf(crc.lowByte, crc.highByte)
    }

    private fun settings(format: Int) = ModbusSet(1, 1, 4, 1, 1000, format)

    @Test
    fun crcOfAKnownReadRequest() {
        // 01 03 00 00 00 0A is sent as 01 03 00 00 00 0A C5 CD.
        val crc = ModbusCRC(ModbusCRC.getCRCInt(bytes(0x01, 0x03, 0x00, 0x00, 0x00, 0x0A)))
        assertEquals(0xC5.toByte(), crc.lowByte)
        assertEquals(0xCD.toByte(), crc.highByte)
    }

    @Test
    fun readReplyInEachFormat() {
        val reply = withCrc(bytes(0x01, 0x03, 0x02, 0xFF, 0xFE))
        // 0xFFFE reads as 65534 unsigned and as -2 signed 16-bit, then as four-digit hex and as
        // sixteen binary digits.
        val shown = (0..3).map { MessageSlave(reply, settings(it)).registries.single() }
        assertEquals(
            listOf("65534", "-2", "0xFFFE", "1111111111111110").map { ModbusRegistry(40005, it) },
            shown
        )
        assertEquals(MessageSlave.ERROR_NO, MessageSlave(reply, settings(0)).error)
    }

    @Test
    fun badCrcWriteEchoAndExceptionReply() {
        val broken = withCrc(bytes(0x01, 0x03, 0x02, 0x00, 0x07))
        // Bumping the last byte, the CRC high byte, breaks the check without changing the data.
        broken[broken.size - 1] = (broken[broken.size - 1] + 1).toByte()
        val badCrc = MessageSlave(broken, settings(0))
        assertEquals(MessageSlave.ERROR_CRC, badCrc.error)
        assertTrue(badCrc.registries.isEmpty())

        // A write reply echoes the request, so it parses with function 6 and no error.
        val echo = MessageSlave(withCrc(bytes(0x01, 0x06, 0x00, 0x03, 0x00, 0x02)), settings(0))
        assertEquals(6, echo.function)
        assertEquals(MessageSlave.ERROR_NO, echo.error)

        // 0x83 is function 3 with the exception bit set, and 0x02 is the exception code.
        val exception = MessageSlave(withCrc(bytes(0x01, 0x83, 0x02)), settings(0))
        assertEquals(MessageSlave.ERROR_REQUEST, exception.error)
    }
}
