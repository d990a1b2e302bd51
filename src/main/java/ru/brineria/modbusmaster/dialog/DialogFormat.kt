/*
 * Shows a single-choice list of data formats from R.array.format_registry, with the current format
 * preselected. Tapping an entry passes its zero-based index to the hosting activity through
 * Callback and closes the dialog. The current index comes from the fragment arguments, and the
 * activity is bound as the callback in onCreate.
 */
package ru.brineria.modbusmaster.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ru.brineria.modbusmaster.R

// Диалоговое окно для выбора формата данных

private const val EXTRA_FORMAT = "ru.brineria.modbusmaster.format"

class DialogFormat : DialogFragment() {

    /**
     * Zero-based position in R.array.format_registry to show as checked.
     */
    private var mFormat: Int = 0
    private lateinit var mCallback: Callback

    interface Callback {
        /**
         * Receives the zero-based index of the tapped entry.
         */
        fun changeFormatDialogFormat(format: Int)
    }

    companion object {
        fun newInstance(format: Int): DialogFormat {
            val args = Bundle()
            args.putSerializable(EXTRA_FORMAT, format)
            val fragment = DialogFormat()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to 0 when the key is missing, but !! throws if the fragment has no arguments at
        // all.
        mFormat = arguments?.getInt(EXTRA_FORMAT, 0)!!
        // The activity must implement Callback, or this cast throws.
        mCallback = requireActivity() as Callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The activity is needed as the context for the builder, so a detached fragment fails
        // here.
        val context = activity ?: throw IllegalStateException("Activity cannot be null")
        return AlertDialog.Builder(context)
                .setTitle("Выберите формат данных")
                .setSingleChoiceItems(resources.getStringArray(R.array.format_registry), mFormat,
                        DialogInterface.OnClickListener { dialog, which ->
                            mCallback.changeFormatDialogFormat(which)
                            // With mFormat 2 the third entry starts checked, and tapping the first
                            // entry sends 0 before the dialog closes.
                            dismiss()
                        }
                ).create()
    }
}
