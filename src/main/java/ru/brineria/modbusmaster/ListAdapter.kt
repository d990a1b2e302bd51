/*
 * Adapts a list of paired Bluetooth devices, which may be null, for a list view. Each device gets
 * a row inflated from item_list that shows its name and address, and a null list counts as empty.
 */
package ru.brineria.modbusmaster

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import ru.brineria.modbusmaster.bluetooth.PairedDevice

class ListAdapter(
    private val activity: FragmentActivity,
    private val devices: ArrayList<PairedDevice>?
) : BaseAdapter() {

    override fun getCount(): Int = devices?.size ?: 0

    override fun getItem(position: Int): Any? = devices?.get(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused, and both of its texts are rewritten below, so no earlier
        // device's text stays.
        val itemView = convertView ?: activity.layoutInflater.inflate(
            R.layout.item_list,
            null
        )

        itemView.findViewById<TextView>(R.id.textName).text = devices?.get(position)?.name
        itemView.findViewById<TextView>(R.id.textAddress).text = devices?.get(position)?.address

        return itemView
    }
}
