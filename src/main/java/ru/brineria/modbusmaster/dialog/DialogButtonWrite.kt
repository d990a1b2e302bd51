/*
 * Edits a ButtonWrite's title, register address and written value for the view identified by
 * idView, then returns it to the hosting activity through Callback. newInstance stores the id and
 * the object in the fragment arguments, and onCreate reads them back and binds the activity as the
 * callback. onCreateView fills three fields from the object and attaches watchers that change that
 * same object in place as the user types. OK sends the object only when both number fields parse,
 * while Cancel just closes.
 */
package ru.brineria.modbusmaster.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import ru.brineria.modbusmaster.R
import ru.brineria.modbusmaster.model.ButtonWrite

// Диалоговое окно для назначения кнопкам параметров записи

private const val EXTRA_WRITE = "ru.brineria.modbusmaster.write"
private const val EXTRA_WRITE_ID = "ru.brineria.modbusmaster.write_id"


class DialogButtonWrite : DialogFragment() {

    /**
     * Identifier passed through untouched from newInstance to the callback; it falls back to 0
     * when the arguments lack it.
     */
    private var idView: Int = 0
    /**
     * Single object that all three watchers mutate and that OK hands to the callback.
     */
    private lateinit var buttonWrite: ButtonWrite
    private lateinit var buttonOk: Button
    private lateinit var buttonCancel: Button
    private lateinit var editTitle: EditText                //Поле подписи кнопки write
    private lateinit var editAddress: EditText              //Поле адреса регистра
    private lateinit var editValue: EditText                //Поле записываемого значения
    /**
     * Hosting activity, bound in onCreate, so it must implement Callback.
     */
    private lateinit var callback: Callback

    /**
     * Implemented by the host activity, which gets the idView and the edited ButtonWrite after OK
     * passes its checks.
     */
    interface Callback {
        fun changeSettingsDialogButtonWrite(id: Int, data: ButtonWrite)
    }

    companion object {
        /**
         * Arguments are used instead of constructor parameters so that the values are kept when
         * the system recreates the fragment.
         */
        fun newInstance(idView: Int, data: ButtonWrite): DialogButtonWrite {
            val args = Bundle()
            args.putSerializable(EXTRA_WRITE, data)
            args.putInt(EXTRA_WRITE_ID, idView)
            val fragment = DialogButtonWrite()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        idView = arguments?.getInt(EXTRA_WRITE_ID) ?: 0
        // Requires arguments built by newInstance, since the non-null cast fails if the entry is
        // absent.
        buttonWrite = arguments?.getSerializable(EXTRA_WRITE) as ButtonWrite
        // Throws if the fragment is not attached or if the activity does not implement Callback.
        callback = requireActivity() as Callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_write_button, container, false)
        editTitle = v.findViewById(R.id.edit_title)
        // setText runs before the watcher is added, so the initial fill does not trigger
        // onTextChanged.
        editTitle.setText(buttonWrite.text)
        editTitle.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every change of the title is applied.
                buttonWrite.text = s.toString()
            }
        })
        editAddress = v.findViewById(R.id.edit_address)
        // An address of 40 is shown as "40", which the watcher below parses back to 40.
        editAddress.setText(buttonWrite.address.toString())
        editAddress.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    // Each keystroke reparses the field; text that is empty or not a number leaves
                    // the previous address in buttonWrite, and OK then does nothing.
                    buttonWrite.address = s.toString().toInt()
                } catch (e: NumberFormatException) {
                    // A parse failure is only logged, and the dialog stays open.
                    e.printStackTrace()
                }
            }
        })
        editValue = v.findViewById(R.id.edit_value)
        editValue.setText(buttonWrite.value.toString())
        editValue.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    // Follows the same rule as the address: typing "12a" after "12" keeps 12 in
                    // buttonWrite.
                    buttonWrite.value = s.toString().toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
        })
        buttonCancel = v.findViewById(R.id.bt_write_cancel)
        buttonCancel.setOnClickListener {
            // The callback is not called, but any edits already typed remain in buttonWrite.
            dismiss()
        }
        buttonOk = v.findViewById(R.id.bt_write_ok)
        buttonOk.setOnClickListener {
            // Edits change buttonWrite as they are typed, and only OK passes it to the activity
            // together with the idView given in newInstance, once both numbers are as shown.
            if (editAddress.text.toString().toIntOrNull() == null || editValue.text.toString().toIntOrNull() == null)
                // Keeps the dialog open, so the user can correct a field that is empty or not a
                // number.
                return@setOnClickListener
            callback.changeSettingsDialogButtonWrite(idView, buttonWrite)
            dismiss()
        }
        return v
    }
}
