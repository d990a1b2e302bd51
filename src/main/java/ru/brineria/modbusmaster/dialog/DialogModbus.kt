/*
 * Lets the user edit the Modbus polling settings (device id, bitrate index, first register,
 * register count and poll period) on a copy of a ModbusSet, then sends the copy back to the
 * hosting activity. newInstance puts the settings into the arguments, and onCreate copies them and
 * resolves the activity as the Callback. onCreateView fills each field and attaches a listener
 * that writes edits straight into the copy. OK checks that every text field parses before calling
 * back, while Cancel only dismisses, so the activity's settings stay untouched.
 */
package ru.brineria.modbusmaster.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.DialogFragment
import ru.brineria.modbusmaster.R
import ru.brineria.modbusmaster.modbus.ModbusSet

// Диалоговое окно настроек MODBUS

private const val EXTRA_MODBUS = "ru.brineria.modbusmaster.modbus"

class DialogModbus : DialogFragment() {

    /**
     * Filled in onCreate, which runs before onCreateView reads it.
     */
    private lateinit var modbusSet: ModbusSet
    private lateinit var buttonOk: Button
    private lateinit var buttonCancel: Button
    private lateinit var editTextId: EditText               //Поле ID устройства
    private lateinit var spinnerBitrate: Spinner            //Выбор скорости порта
    private lateinit var editStart: EditText                //Поле начального регистра
    private lateinit var editCount: EditText                //Поле количества регистров
    private lateinit var editTextTimeout: EditText          //Поле периода опроса
    /**
     * The host activity. onCreate throws ClassCastException if the activity does not implement
     * Callback.
     */
    private lateinit var callback: Callback

    interface Callback {
        /**
         * Receives the dialog's own edited object when OK passes its checks; it is not copied
         * again.
         */
        fun changeSettingsDialogModbus(data: ModbusSet)
    }

    companion object {
        /**
         * The settings travel in the fragment arguments, so they are still there when the
         * framework recreates the fragment.
         */
        fun newInstance(data: ModbusSet): DialogModbus {
            val args = Bundle()
            args.putSerializable(EXTRA_MODBUS, data)
            val fragment = DialogModbus()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A copy is edited, so Cancel leaves the activity's settings as they were.
        modbusSet = (arguments?.getSerializable(EXTRA_MODBUS) as ModbusSet).copy()
        // requireActivity throws if the fragment is not attached, but by onCreate it is.
        callback = requireActivity() as Callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_modbus, container, false)
        editTextId = v.findViewById(R.id.editTextId)
        editTextId.setText(modbusSet.id.toString())
        // The watcher is added after setText, so filling in the start value does not run the
        // parse.
        editTextId.addTextChangedListener(NumberWatcher { modbusSet.id = it.toInt() })
        spinnerBitrate = v.findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(requireContext(), R.array.bitrate, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerBitrate.adapter = adapter
        // The stored bitrate is a position in R.array.bitrate, not a rate in baud. The same index
        // selects the item here and is written back when an item is selected.
        spinnerBitrate.setSelection(modbusSet.bitrate)
        spinnerBitrate.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                modbusSet.bitrate = position
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        editStart = v.findViewById(R.id.editStart)
        editStart.setText(modbusSet.start.toString())
        editStart.addTextChangedListener(NumberWatcher { modbusSet.start = it.toInt() })
        editCount = v.findViewById(R.id.editCount)
        editCount.setText(modbusSet.count.toString())
        editCount.addTextChangedListener(NumberWatcher { modbusSet.count = it.toInt() })
        editTextTimeout = v.findViewById(R.id.editTextTimeout)
        editTextTimeout.setText(modbusSet.timeout.toString())
        // The poll period is parsed as Long and the other three fields as Int, matching the checks
        // on OK.
        editTextTimeout.addTextChangedListener(NumberWatcher { modbusSet.timeout = it.toLong() })
        buttonCancel = v.findViewById(R.id.bt_modbus_cancel)
        buttonCancel.setOnClickListener {
            dismiss()
        }
        buttonOk = v.findViewById(R.id.bt_modbus_ok)
        buttonOk.setOnClickListener {
            // OK does nothing while a field is not a number, so what is sent is what is shown.
            if (listOf(editTextId, editStart, editCount).any { it.text.toString().toIntOrNull() == null } ||
                editTextTimeout.text.toString().toLongOrNull() == null)
                // Returning leaves the dialog open so the field can be corrected. For example, a
                // count of "abc" keeps OK inert until a number is typed.
                return@setOnClickListener
            // The callback runs before dismiss, so the activity already has the new settings when
            // the dialog goes away.
            callback.changeSettingsDialogModbus(modbusSet)
            dismiss()
        }
        return v
    }

    // As in DialogButtonWrite, text that is not a number keeps the last valid value.
    private class NumberWatcher(private val apply: (String) -> Unit) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        /**
         * Runs the setter on every change. Typing "12" sets the value to 12; then "12a" makes the
         * parse throw, the exception is caught below, and the value stays 12.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            try {
                apply(s.toString())
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }
    }
}
