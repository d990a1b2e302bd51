/*
 * Drives MainActivity under Robolectric against a ModbusSlave plugged into a bonded shadow
 * Bluetooth device. The tests cover connection states, polling, command writes, bitrate changes,
 * value formats and how received text is cut into frames. Each test starts with registers 0 to 9
 * holding 100 to 109 and a 50 ms poll period saved in the settings. Each ends by tearing the
 * activity down and unplugging the slave. The slave answers on its own thread, so checks on the
 * screen go through waitFor, which runs the main looper until a condition holds or five seconds
 * pass.
 */
package ru.brineria.modbusmaster

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowToast
import ru.brineria.modbusmaster.bluetooth.PairedDevice
import ru.brineria.modbusmaster.modbus.ModbusCRC
import stubs.ModbusSlave
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    /**
     * The device comes from the default adapter when the test class is built, before plugIn bonds
     * it.
     */
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val device = adapter.getRemoteDevice("00:11:22:33:44:55")
    private val slave = ModbusSlave()
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun plugIn() {
        shadowOf(device).setName("Modbus adapter")
        shadowOf(adapter).setBondedDevices(setOf(device))
        // Plugged in before any activity starts, so the socket the app opens to the device is
        // already served by the slave.
        slave.plugIn(device)
        for (i in 0 until 10) slave.registers[i] = 100 + i
        // Uses commit rather than apply, so the 50 ms period is stored before the activity reads
        // it. That spacing lets a test see many polls within waitFor's five seconds.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
            .edit().putLong("timeout", 50).commit()
    }

    @After
    fun unplug() {
        // controller is null only if start was never reached, for example when setup throws.
        controller?.pause()?.stop()?.destroy()
        slave.unplug()
    }

    private fun start(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller!!.get()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Each pass runs queued main-thread work and then sleeps 5 ms so the slave's thread can
        // answer.
        val deadline = System.currentTimeMillis() + 5000
        while (!condition()) {
            // Asserting inside the loop makes a condition that never holds end the test with
            // "timed out" instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            idle()
            Thread.sleep(5)
        }
    }

    private fun connected(): MainActivity {
        // Bluetooth is turned on before the activity starts, so the activity connects at once
        // instead of first asking to enable it, as it does in bluetoothOffAsksToEnableIt.
        adapter.enable()
        val activity = start()
        waitFor { activity.text(R.id.text_bluetooth) == "Связь установлена!" }
        return activity
    }

    private fun MainActivity.play() = findViewById<FloatingActionButton>(R.id.fab).performClick()

    private fun MainActivity.registers(): List<String> {
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        // Lays the list out in a 1000 by 10000 box so that rows get view holders.
        // findViewHolderForAdapterPosition returns null for a row that was not laid out, and the
        // !! below would then throw.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 10000)
        return (0 until recycler.adapter!!.itemCount).map { position ->
            val item = recycler.findViewHolderForAdapterPosition(position)!!.itemView
            // The two texts are joined as they are, so expected strings such as "40001 = 100" are
            // what the two views show back to back.
            item.findViewById<TextView>(R.id.text_address).text.toString() +
                item.findViewById<TextView>(R.id.text_value).text
        }
    }

    /**
     * Throws ClassCastException if the view's background is not a ColorDrawable.
     */
    private fun TextView.color() = (background as ColorDrawable).color

    @Test
    fun bluetoothOffAsksToEnableIt() {
        val activity = start()
        // With Bluetooth off by default, the first activity the app starts is the enable request.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        // Declining leaves the connect button enabled for a manual try.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("Подключить", activity.text(R.id.bt_bluetooth))
        assertTrue(activity.findViewById<TextView>(R.id.bt_bluetooth).isEnabled)

        adapter.enable()
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitFor { activity.text(R.id.text_bluetooth) == "Связь установлена!" }
    }

    @Test
    fun noBluetoothEndsTheActivity() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        val activity = start()
        assertTrue(activity.isFinishing)
        assertEquals("Fatal Error - Bluetooth не поддерживается", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun connectThroughTheDialogAndDisconnect() {
        val activity = start()
        val request = shadowOf(activity).nextStartedActivityForResult
        // The enable request is declined first, so the app does not connect by itself and the
        // dialog is the only way in.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        adapter.enable()
        val other = adapter.getRemoteDevice("00:11:22:33:44:66")
        shadowOf(other).setName("HC-05")
        // Replaces the bonded set, so the dialog lists only this device, at position 0.
        shadowOf(adapter).setBondedDevices(setOf(other))

        val list = activity.openDialog(R.id.bt_bluetooth, "DialogConnect").requireView().findViewById<ListView>(R.id.listView)
        val row = list.adapter.getView(0, null, list)
        assertEquals("HC-05", row.findViewById<TextView>(R.id.textName).text.toString())
        assertEquals("00:11:22:33:44:66", row.findViewById<TextView>(R.id.textAddress).text.toString())
        assertEquals("00:11:22:33:44:66", (list.adapter.getItem(0) as PairedDevice).address)
        // The status text changes at once, before the socket has connected.
        list.performItemClick(row, 0, 0)
        assertEquals("Соединяемся...", activity.text(R.id.text_bluetooth))
        waitFor { activity.text(R.id.text_bluetooth) == "Связь установлена!" }
        assertEquals(Color.GREEN, activity.findViewById<TextView>(R.id.text_bluetooth).color())
        assertEquals("Отключить", activity.text(R.id.bt_bluetooth))
        assertTrue(activity.findViewById<FloatingActionButton>(R.id.fab).isEnabled)
        // The chosen address is saved in its own preferences file, separate from "settings".
        assertEquals("00:11:22:33:44:66", activity.getSharedPreferences("settings_address", Context.MODE_PRIVATE)
            .getString("address", null))

        // Once connected, the same button disconnects.
        activity.findViewById<TextView>(R.id.bt_bluetooth).performClick()
        assertEquals("Нет связи!", activity.text(R.id.text_bluetooth))
        assertEquals("Подключить", activity.text(R.id.bt_bluetooth))
    }

    @Test
    fun failedConnectShowsNoLink() {
        // The adapter is out of reach: the socket the app opens is closed.
        device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close()
        adapter.enable()
        val activity = start()
        waitFor { activity.text(R.id.text_bluetooth) == "Нет связи!" }
        assertEquals(Color.RED, activity.findViewById<TextView>(R.id.text_bluetooth).color())
        assertFalse(activity.findViewById<FloatingActionButton>(R.id.fab).isEnabled)
    }

    @Test
    fun pollingListsRegistersAndReportsErrors() {
        val activity = connected()
        activity.play()
        // Both counters must be nonzero, meaning at least one request went out and one reply came
        // back.
        waitFor { activity.text(R.id.text_modbus_status_two).matches(Regex("TX = [1-9]\\d*, RX = [1-9]\\d*")) }
        // Register index 0 shows as 40001 and index 9 as 40010.
        assertEquals("40001 = 100", activity.registers()[0])
        assertEquals("40010 = 109", activity.registers()[9])
        assertEquals("Подключено", activity.text(R.id.text_modbus_status))
        assertEquals(Color.GREEN, activity.findViewById<TextView>(R.id.text_modbus_status).color())

        // With noise set, the slave flips every bit of its CRC, so each poll fails the check.
        slave.noise = true
        waitFor { activity.text(R.id.text_modbus_status) == "Ошибка CRC" }
        assertEquals(Color.RED, activity.findViewById<TextView>(R.id.text_modbus_status).color())
        slave.noise = false
        // The slave now answers only id 2 while the app still asks id 1, so requests go
        // unanswered.
        slave.id = 2
        waitFor { activity.text(R.id.text_modbus_status) == "Нет ответа" }

        // The second press stops polling. The counters are read after 100 ms and must not change
        // over another 200 ms, which shows that no poll is still running.
        activity.play()
        assertEquals("Отключено", activity.text(R.id.text_modbus_status))
        Thread.sleep(100)
        idle()
        val counts = activity.text(R.id.text_modbus_status_two)
        Thread.sleep(200)
        idle()
        assertEquals(counts, activity.text(R.id.text_modbus_status_two))
    }

    @Test
    fun commandButtonWritesTheRegister() {
        val activity = connected()
        activity.play()
        waitFor { activity.registers().size == 10 }
        // By default, command two writes 4 to register 40004, which is index 3, as its label in
        // startShowsTheDefaultSettings shows.
        activity.findViewById<TextView>(R.id.bt_command_two).performClick()
        // First waits for the write to reach the slave, then for a later poll to show it.
        waitFor { slave.registers[3] == 4 }
        waitFor { activity.registers()[3] == "40004 = 4" }
    }

    @Test
    fun bitrateReachesTheAdapterOnTheNextPlay() {
        val activity = connected()
        // bitrate 4 is a spinner position, and the slave records the index the app sends, so both
        // sides compare indices.
        activity.editModbus(id = "1", bitrate = 4, start = "0", count = "10", timeout = "50")
        // Saving the settings alone sends nothing to the adapter.
        assertNotEquals(4, slave.bitrate)
        activity.play()
        waitFor { slave.bitrate == 4 }
    }

    @Test
    fun formatShowsTheNextReplyInHex() {
        // Set before connecting, so the first reply carries 10, which format 2 shows as 0x000A.
        slave.registers[0] = 10
        val activity = connected()
        // Position 2 is the HEX entry, as formatPickRelabelsTheButton checks.
        activity.pickFormat(2)
        activity.play()
        waitFor { activity.registers().firstOrNull() == "40001 = 0x000A" }
    }

    @Test
    fun receivedTextIsSplitIntoFrames() {
        val activity = connected()
        // The adapter's side of the app's socket; each piece sent is one read for the app.
        val toApp = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).inputStreamFeeder
        fun send(text: String) {
            toApp.write(text.toByteArray())
            toApp.flush()
            // The sleep gives the app's reading side time to take each piece separately, while the
            // main looper does not run until waitFor.
            Thread.sleep(100)
        }
        fun reply(id: Int, value: Int): String {
            // A function 3 reply for one register: id, function, byte count 2, then the value's
            // high and low bytes.
            val frame = byteArrayOf(id.toByte(), 3, 2, (value shr 8).toByte(), value.toByte())
            val crc = ModbusCRC(ModbusCRC.getCRCInt(frame))
            // The CRC goes low byte first, and the frame is written as uppercase hex ending in
            // '\r'. For example, reply(0, 10) is "000302000A", then four CRC hex digits and '\r'.
            return (frame + crc.lowByte + crc.highByte).joinToString("") { String.format("%02X", it) } + "\r"
        }

        send(reply(0, 10))
        waitFor { activity.registers().firstOrNull() == "40001 = 10" }
        // A frame in two reads, both in before the app handles the first.
        val frame = reply(1, 11)
        // take(8) cuts inside the hex text, so neither piece is a whole frame.
        send(frame.take(8))
        send(frame.drop(8))
        waitFor { activity.registers()[0] == "40001 = 11" }
        // Two frames arrive in one write, and the later value, 13, is the one that must end up on
        // screen.
        send(reply(1, 12) + reply(1, 13))
        waitFor { activity.registers()[0] == "40001 = 13" }
        // An empty line and a line that is not hex are skipped.
        send("\r")
        send("OK\r" + reply(1, 14))
        waitFor { activity.registers()[0] == "40001 = 14" }
    }
}
