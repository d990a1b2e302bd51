/*
 * Lists the Bluetooth devices supplied by the BluetoothDevice object from newInstance, and lets
 * the user pick one. Tapping a row stores that device's address on the same object, calls
 * checkBTState on it, and then closes the dialog. The object travels in the fragment arguments and
 * is read back in onCreate, before onCreateView uses it for both the adapter and the click
 * handler.
 */
package ru.brineria.modbusmaster.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import ru.brineria.modbusmaster.ListAdapter
import ru.brineria.modbusmaster.R
import ru.brineria.modbusmaster.bluetooth.BluetoothDevice

private const val EXTRA_DEVICE = "ru.brineria.modbusmaster.device"

class DialogConnect: DialogFragment() {

    /**
     * Read from the arguments in onCreate, and null only before that point.
     */
    private var mDevice: BluetoothDevice? = null

    companion object {
        // Use this factory method to create a new instance of
        // this fragment using the provided parameters.
        fun newInstance(device: BluetoothDevice): DialogConnect {
            val args = Bundle()
            args.putSerializable(EXTRA_DEVICE, device)
            val fragment = DialogConnect()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires arguments made by newInstance, since the non-null cast fails otherwise.
        mDevice = arguments?.getSerializable(EXTRA_DEVICE) as BluetoothDevice
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v: View = inflater.inflate(R.layout.dialog_connect, container, false)
        val lvMain = v.findViewById<ListView>(R.id.listView)
        // The adapter gets the list from the first call to getListBtDevices.
        lvMain.adapter = ListAdapter(requireActivity(), mDevice?.getListBtDevices())
        lvMain.onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    val bt = mDevice!!.getListBtDevices()[position]
                    mDevice?.saveAddress(bt.address)
                    // Runs only after saveAddress has stored the chosen address.
                    mDevice?.checkBTState()
                    dismiss()
                }

        return v
    }
}
