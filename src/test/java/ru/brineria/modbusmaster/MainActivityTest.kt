/*
 * Checks MainActivity's settings screen under Robolectric without any Bluetooth traffic: default
 * texts, editing command buttons, the Modbus settings dialog, the value format and persistence
 * across a restart. The top-level helpers are shared with DeviceTest. They click a view, run the
 * main looper with idle so the dialog fragment gets added, look the dialog up by its tag and act
 * on its views. Results are read back from the "settings" preferences to check what was saved.
 */
package ru.brineria.modbusmaster

import android.content.Context
import android.os.Looper
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs every task queued on the main looper. It is needed after clicks, because fragment
 * transactions and posted work happen only then.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun MainActivity.settings() = getSharedPreferences("settings", Context.MODE_PRIVATE)

/** Opens the dialog that the view starts and returns the view the dialog shows. */
fun MainActivity.openDialog(id: Int, tag: String, longClick: Boolean = false): DialogFragment {
    if (longClick) findViewById<TextView>(id).performLongClick() else findViewById<TextView>(id).performClick()
    idle()
    return supportFragmentManager.findFragmentByTag(tag) as DialogFragment
}

/**
 * setText fires the dialog's text watchers, so the value reaches its settings object as typed
 * input would.
 */
fun DialogFragment.type(id: Int, text: String) = requireView().findViewById<EditText>(id).setText(text)

fun DialogFragment.click(id: Int) {
    requireView().findViewById<TextView>(id).performClick()
    idle()
}

fun MainActivity.editModbus(id: String, bitrate: Int, start: String, count: String, timeout: String) {
    val dialog = openDialog(R.id.bt_modbus_setting, "DialogModbus")
    dialog.type(R.id.editTextId, id)
    // The spinner cannot be typed into, so setSelection plus idle lets its selection listener run
    // before the text fields are filled.
    dialog.requireView().findViewById<Spinner>(R.id.spinner).setSelection(bitrate)
    idle()
    dialog.type(R.id.editStart, start)
    dialog.type(R.id.editCount, count)
    dialog.type(R.id.editTextTimeout, timeout)
    // OK is clicked last. If a field does not parse, the dialog stays open, and
    // modbusSettingsApplyOnOkAndCancelKeepsThem relies on that.
    dialog.click(R.id.bt_modbus_ok)
}

fun MainActivity.pickFormat(format: Int) {
    val dialog = openDialog(R.id.bt_modbus_format, "DialogFormat").dialog as AlertDialog
    // Clicking the AlertDialog's list item runs its listener with the position as the format
    // index. The row view can be null here.
    dialog.listView.performItemClick(null, format, format.toLong())
    idle()
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun startShowsTheDefaultSettings() {
        val activity = start()
        assertEquals("ID = 1, 9600 бод, 1000 мс\nрегистры 40001-40010", activity.text(R.id.text_modbus_setting))
        assertEquals("Откр\n40004 = 2", activity.text(R.id.bt_command_one))
        assertEquals("Закр\n40004 = 4", activity.text(R.id.bt_command_two))
        assertEquals("Стоп\n40004 = 1", activity.text(R.id.bt_command_three))
        assertEquals("Без знака", activity.text(R.id.bt_modbus_format))
        assertEquals("Отключено", activity.text(R.id.text_modbus_status))
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount)
    }

    @Test
    fun commandButtonEditSavesOnOkOnly() {
        val activity = start()
        val dialog = activity.openDialog(R.id.bt_command_one, "DialogButtonWrite", longClick = true)
        assertEquals("Откр", dialog.requireView().findViewById<EditText>(R.id.edit_title).text.toString())
        dialog.type(R.id.edit_title, "Насос")
        dialog.type(R.id.edit_address, "5")
        // A value that is not a number keeps OK from saving, so nothing is stored under text_1
        // yet.
        dialog.type(R.id.edit_value, "abc")
        dialog.click(R.id.bt_write_ok)
        assertFalse(activity.settings().contains("text_1"))
        dialog.type(R.id.edit_value, "2")
        dialog.click(R.id.bt_write_ok)
        // Address 5 shows as 40006, that is 40001 plus the register number.
        assertEquals("Насос\n40006 = 2", activity.text(R.id.bt_command_one))
        assertEquals("Насос", activity.settings().getString("text_1", null))
        assertEquals(5, activity.settings().getInt("adr_1", -1))
        assertEquals(2, activity.settings().getInt("val_1", -1))

        // Cancel on the second button leaves its label and preferences at their defaults.
        activity.openDialog(R.id.bt_command_two, "DialogButtonWrite", longClick = true).click(R.id.bt_write_cancel)
        assertEquals("Закр\n40004 = 4", activity.text(R.id.bt_command_two))
        assertFalse(activity.settings().contains("text_2"))
    }

    @Test
    fun modbusSettingsApplyOnOkAndCancelKeepsThem() {
        val activity = start()
        // count "abc" makes OK do nothing, so the label still shows the defaults and the dialog
        // stays open for the next step.
        activity.editModbus(id = "2", bitrate = 3, start = "10", count = "abc", timeout = "500")
        assertEquals("ID = 1, 9600 бод, 1000 мс\nрегистры 40001-40010", activity.text(R.id.text_modbus_setting))
        // Fetched by tag again because editModbus returns nothing; the dialog is still added
        // because OK refused.
        val open = activity.supportFragmentManager.findFragmentByTag("DialogModbus") as DialogFragment
        open.type(R.id.editCount, "10")
        open.click(R.id.bt_modbus_ok)
        // The fields typed earlier still apply once count becomes 10: start 10 gives 40011-40020,
        // and bitrate index 3 shows 38400.
        assertEquals("ID = 2, 38400 бод, 500 мс\nрегистры 40011-40020", activity.text(R.id.text_modbus_setting))
        assertEquals(2, activity.settings().getInt("id", -1))
        assertEquals(3, activity.settings().getInt("bitrate", -1))
        assertEquals(500L, activity.settings().getLong("timeout", -1))

        val dialog = activity.openDialog(R.id.bt_modbus_setting, "DialogModbus")
        dialog.type(R.id.editTextId, "7")
        // Cancel discards the typed 7, because the dialog edited a copy.
        dialog.click(R.id.bt_modbus_cancel)
        assertEquals("ID = 2, 38400 бод, 500 мс\nрегистры 40011-40020", activity.text(R.id.text_modbus_setting))
        val reopened = activity.openDialog(R.id.bt_modbus_setting, "DialogModbus")
        // A new dialog starts from the saved id, which shows that the typed 7 did not reach the
        // activity's settings.
        assertEquals("2", reopened.requireView().findViewById<EditText>(R.id.editTextId).text.toString())
    }

    @Test
    fun formatPickRelabelsTheButton() {
        val activity = start()
        activity.pickFormat(2)
        assertEquals("HEX", activity.text(R.id.bt_modbus_format))
    }

    @Test
    fun settingsSurviveARestart() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = first.get()
        val dialog = activity.openDialog(R.id.bt_command_three, "DialogButtonWrite", longClick = true)
        dialog.type(R.id.edit_value, "9")
        dialog.click(R.id.bt_write_ok)
        activity.pickFormat(3)
        activity.editModbus(id = "4", bitrate = 0, start = "2", count = "3", timeout = "200")
        // Full teardown before a second activity reads the same preferences.
        first.pause().stop().destroy()

        val again = start()
        assertEquals("Стоп\n40004 = 9", again.text(R.id.bt_command_three))
        // start 2 and count 3 show as 40003-40005, inclusive at both ends.
        assertEquals("ID = 4, 4800 бод, 200 мс\nрегистры 40003-40005", again.text(R.id.text_modbus_setting))
        assertEquals("Двоичный", again.text(R.id.bt_modbus_format))
    }
}
