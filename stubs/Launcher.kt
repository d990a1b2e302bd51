// Stand-in for the phone's part in a start of the app: pairs the stand-in adapter, starts
// MainActivity through Robolectric, turns Bluetooth on when the app asks, as a user would, waits
// until the app reports the connection and prints the texts that the screen shows.
// Run it with: mvn test -Dtest=Launcher
package stubs

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.brineria.modbusmaster.MainActivity
import ru.brineria.modbusmaster.R

@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(device).setName("Modbus adapter")
        shadowOf(adapter).setBondedDevices(setOf(device))
        val slave = ModbusSlave()
        slave.plugIn(device)

        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val request = shadowOf(activity).nextStartedActivityForResult
        if (request?.intent?.action == BluetoothAdapter.ACTION_REQUEST_ENABLE) {
            adapter.enable()
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        }
        val status = activity.findViewById<TextView>(R.id.text_bluetooth)
        val deadline = System.currentTimeMillis() + 10_000
        while (status.text != "Связь установлена!" && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        printTexts(activity.window.decorView)
        controller.pause().stop().destroy()
        slave.unplug()
    }

    private fun printTexts(view: View) {
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
