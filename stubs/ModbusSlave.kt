// Stand-in, not the real device: the Bluetooth serial adapter and the Modbus RTU slave behind it,
// answering the app on Robolectric's BluetoothSocket. The adapter takes what the app writes (a
// request of raw bytes, then '\r') and hands the slave's reply back as hex text ending in '\r'; its
// own command '$', 0x07, bitrate index, '\r' sets the serial bitrate. The slave keeps a table of
// holding registers and answers functions 3 (read) and 6 (write one).
package stubs

import android.bluetooth.BluetoothDevice
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale
import java.util.UUID

private const val CR: Byte = 0x0D
private const val LONGEST_REQUEST = 8
private val SERIAL_PORT_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

class ModbusSlave(@Volatile var id: Int = 1) {
    val registers = IntArray(65536)

    /** The bitrate index the app last set on the adapter, -1 before it sets one. */
    @Volatile
    var bitrate = -1

    /** Line noise: while set, every reply reaches the app with a broken CRC. */
    @Volatile
    var noise = false

    private var thread: Thread? = null

    /** Plugs the adapter into the socket that the app will open to the device. */
    fun plugIn(device: BluetoothDevice) {
        val socket = shadowOf(device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID))
        val fromApp = socket.outputStreamSink
        val toApp = socket.inputStreamFeeder
        // One thread reads and writes for as long as the app runs: the app's pipes fail once the
        // thread on the other end has ended. It polls, because a pipe wakes a blocked reader only
        // on flush, and flushes its own replies so that the app's reader wakes at once.
        thread = Thread {
            val line = ByteArrayOutputStream()
            val buffer = ByteArray(256)
            val send = { reply: ByteArray -> toApp.write(reply); toApp.flush() }
            try {
                while (true) {
                    if (fromApp.available() == 0) {
                        Thread.sleep(2)
                        continue
                    }
                    val n = fromApp.read(buffer)
                    for (i in 0 until n) {
                        if (buffer[i] == CR && lineEnds(line.toByteArray(), send)) line.reset()
                        else line.write(buffer[i].toInt())
                    }
                }
            } catch (e: IOException) {
                // unplugged
            } catch (e: InterruptedException) {
                // unplugged
            }
        }.apply { isDaemon = true; start() }
    }

    fun unplug() {
        thread?.interrupt()
    }

    /**
     * Handles the bytes before a '\r'. Returns false when the '\r' is a data byte inside a request
     * that is still arriving.
     */
    private fun lineEnds(line: ByteArray, send: (ByteArray) -> Unit): Boolean {
        if (line.size == 3 && line[0] == '$'.code.toByte() && line[1].toInt() == 0x07) {
            bitrate = line[2].toInt() and 0xFF
            return true
        }
        val crcOk = line.size >= 4 && crc(line, line.size - 2) == word(line[line.size - 1], line[line.size - 2])
        if (!crcOk) return line.size >= LONGEST_REQUEST // a broken request gets no answer
        val reply = answer(line) ?: return true
        val crc = crc(reply, reply.size) xor (if (noise) 0xFFFF else 0)
        val frame = reply + byteArrayOf(crc.toByte(), (crc shr 8).toByte())
        send((frame.joinToString("") { String.format(Locale.ROOT, "%02X", it) } + "\r").toByteArray())
        return true
    }

    private fun answer(request: ByteArray): ByteArray? {
        // A request to slave 0 is ignored here unless id is 0, whereas a Modbus slave carries out
        // a broadcast write without replying.
        if ((request[0].toInt() and 0xFF) != id) return null // another slave's request
        val function = request[1].toInt() and 0xFF
        val address = word(request[2], request[3])
        val value = word(request[4], request[5])
        return when {
            function == 3 && value in 1..125 && address + value <= registers.size -> {
                val data = ByteArray(2 * value) { i ->
                    val register = registers[address + i / 2]
                    (if (i % 2 == 0) register shr 8 else register).toByte()
                }
                byteArrayOf(request[0], 3, data.size.toByte()) + data
            }
            function == 6 -> {
                registers[address] = value
                request.copyOf(6)
            }
            // A count outside 1..125 also gets code 2 here; Modbus answers that with code 3 and
            // keeps 2 for addresses past the table.
            function == 3 -> exception(request, 2)
            else -> exception(request, 1)
        }
    }

    private fun exception(request: ByteArray, code: Int) =
        byteArrayOf(request[0], (request[1].toInt() or 0x80).toByte(), code.toByte())

    private fun word(high: Byte, low: Byte) = ((high.toInt() and 0xFF) shl 8) or (low.toInt() and 0xFF)

    private fun crc(bytes: ByteArray, size: Int): Int {
        var crc = 0xFFFF
        for (i in 0 until size) {
            crc = crc xor (bytes[i].toInt() and 0xFF)
            repeat(8) { crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1 }
        }
        return crc
    }
}
