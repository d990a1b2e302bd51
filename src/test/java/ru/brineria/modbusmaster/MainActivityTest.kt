package ru.brineria.modbusmaster

import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("ID = 1, 9600 бод, 1000 мс\nрегистры 40001-40010",
            activity.findViewById<TextView>(R.id.text_modbus_setting).text.toString())
        assertEquals("Откр\n40004 = 2", activity.findViewById<Button>(R.id.bt_command_one).text.toString())
    }
}
