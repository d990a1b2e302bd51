/*
 * Ties a Bluetooth link to a Modbus master. The activity receives the device's connection events
 * and decoded frames, passes each frame to ModbusMaster, and sends out through the device every
 * message the master hands to transmitDataModbus. onCreate loads the polling settings and three
 * write-command buttons from shared preferences, which needs the master already created, and each
 * dialog callback saves them again when they change. Replies fill a list of register values, while
 * the status bar judges each request's outcome only when the next request is sent. The floating
 * button starts and stops polling, and starting first sends the chosen bitrate to the device.
 */
package ru.brineria.modbusmaster

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import ru.brineria.modbusmaster.bluetooth.BluetoothDevice
import ru.brineria.modbusmaster.bluetooth.REQUEST_ENABLE_BT
import ru.brineria.modbusmaster.dialog.DialogButtonWrite
import ru.brineria.modbusmaster.dialog.DialogConnect
import ru.brineria.modbusmaster.dialog.DialogFormat
import ru.brineria.modbusmaster.dialog.DialogModbus
import ru.brineria.modbusmaster.modbus.MessageSlave
import ru.brineria.modbusmaster.modbus.ModbusMaster
import ru.brineria.modbusmaster.modbus.ModbusRegistry
import ru.brineria.modbusmaster.modbus.ModbusSet
import ru.brineria.modbusmaster.model.ButtonWrite

/**
 * Keys in the app's preferences file: the adr, text and val keys with suffixes 1 to 3 hold the
 * three write buttons, and the rest hold the polling settings.
 */
private const val SETTING_APP = "settings"
private const val SETTING_COUNT = "count"
private const val SETTING_BITRATE = "bitrate"
private const val SETTING_FORMAT = "format"
private const val SETTING_TIMEOUT = "timeout"
private const val SETTING_ID = "id"
private const val SETTING_START = "start"
private const val SETTING_ADR_1 = "adr_1"
private const val SETTING_ADR_2 = "adr_2"
private const val SETTING_ADR_3 = "adr_3"
private const val SETTING_TEXT_1 = "text_1"
private const val SETTING_TEXT_2 = "text_2"
private const val SETTING_TEXT_3 = "text_3"
private const val SETTING_VAL_1 = "val_1"
private const val SETTING_VAL_2 = "val_2"
private const val SETTING_VAL_3 = "val_3"

class MainActivity : AppCompatActivity()
    ,BluetoothDevice.Callbacks
    ,ModbusMaster.Callback
    ,DialogModbus.Callback
    ,DialogFormat.Callback
    ,DialogButtonWrite.Callback{
    // Called by the write-button dialog with the id of the long-pressed button. The id picks which
    // set of keys stores the address, label and value, and an id matching none of the three
    // buttons changes nothing.
    override fun changeSettingsDialogButtonWrite(id: Int, data: ButtonWrite) {
        if(id == mButtonCom1.id){
            prefs.edit {
                putInt(SETTING_ADR_1, data.address)
                putString(SETTING_TEXT_1, data.text)
                putInt(SETTING_VAL_1, data.value)
            }
            // The label is the button text, then the register number and value; adding 40001 turns
            // the zero-based offset into 4xxxx holding-register numbering, so address 3 shows as
            // 40004.
            mButtonCom1.text = "${buttonWrite1.text}\n${buttonWrite1.address + 40001} = ${buttonWrite1.value}"
        }
        else if(id == mButtonCom2.id){
            prefs.edit {
                putInt(SETTING_ADR_2, data.address)
                putString(SETTING_TEXT_2, data.text)
                putInt(SETTING_VAL_2, data.value)
            }
            mButtonCom2.text = "${buttonWrite2.text}\n${buttonWrite2.address + 40001} = ${buttonWrite2.value}"
        }
        else if(id == mButtonCom3.id){
            prefs.edit {
                putInt(SETTING_ADR_3, data.address)
                putString(SETTING_TEXT_3, data.text)
                putInt(SETTING_VAL_3, data.value)
            }
            mButtonCom3.text = "${buttonWrite3.text}\n${buttonWrite3.address + 40001} = ${buttonWrite3.value}"
        }
    }

    // Starts empty, and rows appear only after the first error-free reply replaces the list.
    private val adapter: RegistryAdapter = RegistryAdapter(emptyList())
    private lateinit var prefs: SharedPreferences
    private lateinit var mModbusMaster: ModbusMaster
    private lateinit var mDevice: BluetoothDevice
    private lateinit var mTextModbusSetting: TextView
    private lateinit var mTextModbusStatus: TextView
    private lateinit var mTextModbusStatusRxTx: TextView
    private lateinit var mTextStatus: TextView
    private lateinit var mButtonConnect: Button
    private lateinit var mButtonCom1: Button
    private lateinit var mButtonCom2: Button
    private lateinit var mButtonCom3: Button
    private lateinit var mButtonModbus: FloatingActionButton
    private lateinit var mButtonModbusSettings: Button
    private lateinit var mButtonFormat: Button
    private lateinit var registryRecyclerView: RecyclerView

    private val buttonWrite1 = ButtonWrite()
    private val buttonWrite2 = ButtonWrite()
    private val buttonWrite3 = ButtonWrite()

    // Counts of requests sent and replies handled; the floating button resets both when it starts
    // polling.
    private var countTx = 0
    private var countRx = 0
    // 0 - нет ошибки, 1 - неправильный ответ, 2 - ошибка CRC, 3 - нет ответа
    private var errorModbus = 0
    // Number of evaluations in a row that found an error; the status turns red only once it
    // exceeds one.
    private var errorModbusCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        prefs = getSharedPreferences(SETTING_APP, MODE_PRIVATE)

        // The device casts this activity to its Callbacks, so the activity must implement them. As
        // a lifecycle observer the device checks Bluetooth and connects on start, and closes its
        // socket on stop.
        mDevice = BluetoothDevice(this)            //создаём устройство BT
        this.lifecycle.addObserver(mDevice) //добавляем работу с жизненным циклом (создание - удаление активности)

        registryRecyclerView = findViewById(R.id.recycler)
        registryRecyclerView.layoutManager = LinearLayoutManager(this)
        registryRecyclerView.adapter = adapter

        mTextStatus = findViewById(R.id.text_bluetooth)               // статус BT
        mButtonConnect = findViewById(R.id.bt_bluetooth)              // кнопка подключения BT
        // The same button connects or disconnects, chosen by the device's isConnected flag.
        mButtonConnect.setOnClickListener {
            if (mDevice.isConnected)
                mDevice.stop()
            else {
                DialogConnect.newInstance(mDevice).show(supportFragmentManager, "DialogConnect")
            }
        }

        // It must exist before loadSettings and the format label below, which both use its
        // mModbusSet.
        mModbusMaster = ModbusMaster(this)  //создаём master
        this.lifecycle.addObserver(mModbusMaster)

        mTextModbusStatus = findViewById(R.id.text_modbus_status)
        mTextModbusStatus.setBackgroundColor(Color.YELLOW)
        mTextModbusStatus.text = "Отключено"
        mTextModbusStatusRxTx = findViewById(R.id.text_modbus_status_two)

        mButtonModbusSettings = findViewById(R.id.bt_modbus_setting)
        mButtonModbusSettings.setOnClickListener {
            // The dialog gets the live settings object; its result comes back through
            // changeSettingsDialogModbus.
            DialogModbus.newInstance(mModbusMaster.mModbusSet).show(supportFragmentManager, "DialogModbus")
        }

        mButtonFormat = findViewById(R.id.bt_modbus_format)
        var stringArray = this.resources.getStringArray(R.array.format_registry)
        // format is an index into R.array.format_registry; the label is set again after
        // loadSettings, so it shows the saved format.
        mButtonFormat.text = stringArray[mModbusMaster.mModbusSet.format]
        mButtonFormat.setOnClickListener {
            DialogFormat.newInstance(mModbusMaster.mModbusSet.format).show(supportFragmentManager, "DialogFormat")
        }

        mButtonCom1 = findViewById(R.id.bt_command_one)
        mButtonCom1.setOnClickListener {
            // A tap writes the button's stored value to its stored register through the master; a
            // long press opens the dialog that edits the address, text and value.
            mModbusMaster.writeRegistry(buttonWrite1.address,buttonWrite1.value)
        }
        mButtonCom1.setOnLongClickListener {
            DialogButtonWrite.newInstance(mButtonCom1.id, buttonWrite1).show(supportFragmentManager, "DialogButtonWrite")
            true
        }
        mButtonCom2 = findViewById(R.id.bt_command_two)
        mButtonCom2.setOnClickListener {
            mModbusMaster.writeRegistry(buttonWrite2.address,buttonWrite2.value)
        }
        mButtonCom2.setOnLongClickListener {
            DialogButtonWrite.newInstance(mButtonCom2.id, buttonWrite2).show(supportFragmentManager, "DialogButtonWrite")
            true
        }
        mButtonCom3 = findViewById(R.id.bt_command_three)
        mButtonCom3.setOnClickListener {
            mModbusMaster.writeRegistry(buttonWrite3.address,buttonWrite3.value)
        }
        mButtonCom3.setOnLongClickListener {
            DialogButtonWrite.newInstance(mButtonCom3.id, buttonWrite3).show(supportFragmentManager, "DialogButtonWrite")
            true
        }

        // This must come after the three command buttons are found, because it writes their
        // labels, and before the settings text below, which shows the loaded values.
        loadSettings()
        mButtonFormat.text = stringArray[mModbusMaster.mModbusSet.format]

        mButtonModbus = findViewById(R.id.fab)
        mButtonModbus.setOnClickListener {
            // Stopping returns the status to a yellow Отключено; starting sends the bitrate first
            // and resets the counters.
            if(mModbusMaster.isActive()){
                mModbusMaster.stop()
                mButtonModbus.setImageResource(android.R.drawable.ic_media_play)
                mTextModbusStatus.setBackgroundColor(Color.YELLOW)
                mTextModbusStatus.text = "Отключено"
            }
            else{
                // The device sends the bitrate index only while connected, so starting while
                // disconnected sends nothing here.
                mDevice.setBitrate(mModbusMaster.mModbusSet.bitrate) //Скорость порта
                mModbusMaster.start()
                mButtonModbus.setImageResource(android.R.drawable.ic_media_pause)
                countTx = 0
                countRx = 0
                mTextModbusStatus.setBackgroundColor(Color.YELLOW)
                mTextModbusStatus.text = "Подключаемся..."
            }
        }

        mTextModbusSetting = findViewById(R.id.text_modbus_setting)
        stringArray = applicationContext.resources.getStringArray(R.array.bitrate)
        // The bitrate is an index into R.array.bitrate, and the range shows the first and last
        // 4xxxx numbers: start 0 and count 10 give 40001-40010.
        mTextModbusSetting.text = "ID = ${mModbusMaster.mModbusSet.id}, " +
                "${stringArray[mModbusMaster.mModbusSet.bitrate]} бод, " +
                "${mModbusMaster.mModbusSet.timeout} мс\nрегистры " +
                "${mModbusMaster.mModbusSet.start + 40001}-" +
                "${mModbusMaster.mModbusSet.start + 40000 + mModbusMaster.mModbusSet.count}"

    }

    override fun onStart() {
        super.onStart()
        // Each time the activity starts, the floating button shows play again.
        mButtonModbus.setImageResource(android.R.drawable.ic_media_play)
    }

    // Reads the saved buttons and polling settings and falls back to defaults for missing keys. On
    // a first run, for example, the buttons are Откр=2, Закр=4 and Стоп=1, all at address 3
    // (40004), with ID 1, bitrate index 1, registers 40001-40010, a 1000 ms timeout and format 0.
    private fun loadSettings() {
        buttonWrite1.text = prefs.getString(SETTING_TEXT_1, "Откр")
        buttonWrite2.text = prefs.getString(SETTING_TEXT_2, "Закр")
        buttonWrite3.text = prefs.getString(SETTING_TEXT_3, "Стоп")

        buttonWrite1.value = prefs.getInt(SETTING_VAL_1, 2)
        buttonWrite2.value = prefs.getInt(SETTING_VAL_2, 4)
        buttonWrite3.value = prefs.getInt(SETTING_VAL_3, 1)

        buttonWrite1.address = prefs.getInt(SETTING_ADR_1, 3)
        buttonWrite2.address = prefs.getInt(SETTING_ADR_2, 3)
        buttonWrite3.address = prefs.getInt(SETTING_ADR_3, 3)

        val id: Int = prefs.getInt(SETTING_ID, 1)
        val bitrate: Int = prefs.getInt(SETTING_BITRATE, 1)
        val start: Int = prefs.getInt(SETTING_START, 0)
        val count: Int = prefs.getInt(SETTING_COUNT, 10)
        val timeout: Long = prefs.getLong(SETTING_TIMEOUT, 1000)
        val format: Int = prefs.getInt(SETTING_FORMAT, 0)

        // The master gets a new ModbusSet built from the stored values, which the format and
        // settings labels then read.
        mModbusMaster.changeSettings(ModbusSet(id, bitrate, start, count, timeout, format))

        mButtonCom1.text = "${buttonWrite1.text}\n${buttonWrite1.address + 40001} = ${buttonWrite1.value}"
        mButtonCom2.text = "${buttonWrite2.text}\n${buttonWrite2.address + 40001} = ${buttonWrite2.value}"
        mButtonCom3.text = "${buttonWrite3.text}\n${buttonWrite3.address + 40001} = ${buttonWrite3.value}"
    }

    // Called when the Modbus settings dialog confirms. Polling is stopped and shown as stopped
    // before the new set is applied, so it resumes only when the floating button is pressed, which
    // also resends the bitrate.
    override fun changeSettingsDialogModbus(data: ModbusSet) {
        mModbusMaster.stop()
        mButtonModbus.setImageResource(android.R.drawable.ic_media_play)
        mTextModbusStatus.setBackgroundColor(Color.YELLOW)
        mTextModbusStatus.text = "Отключено"
        mModbusMaster.changeSettings(data)
        val stringArray = applicationContext.resources.getStringArray(R.array.bitrate)
        mTextModbusSetting.text = "ID = ${mModbusMaster.mModbusSet.id}, " +
                "${stringArray[mModbusMaster.mModbusSet.bitrate]} бод, " +
                "${mModbusMaster.mModbusSet.timeout} мс\nрегистры " +
                "${mModbusMaster.mModbusSet.start + 40001}-" +
                "${mModbusMaster.mModbusSet.start + 40000 + mModbusMaster.mModbusSet.count}"

        // All six values are saved so that loadSettings restores them at the next launch.
        prefs.edit {
            putInt(SETTING_ID, data.id)
            putInt(SETTING_BITRATE, data.bitrate)
            putInt(SETTING_START, data.start)
            putInt(SETTING_COUNT, data.count)
            putLong(SETTING_TIMEOUT, data.timeout)
            putInt(SETTING_FORMAT, data.format)
        }
    }

    // Runs on the UI thread after the socket connects. It re-enables the connect button disabled
    // in connectionStart and allows polling to start.
    override fun connectionOK() {
        mTextStatus.setBackgroundColor(Color.GREEN)
        mTextStatus.text = "Связь установлена!"
        mButtonConnect.text = "Отключить"
        mButtonConnect.isEnabled = true
        mDevice.isConnected = true
        mButtonModbus.isEnabled = true
    }

    // The device's stop() also calls this, so a user disconnect turns the button back to
    // Подключить, and polling can't start until a new connection succeeds.
    override fun connectionFail() {
        mTextStatus.setBackgroundColor(Color.RED)
        mTextStatus.text = "Нет связи!"
        mDevice.isConnected = false
        mButtonConnect.text = "Подключить"
        mButtonConnect.isEnabled = true
        mButtonModbus.isEnabled = false
    }

    // Called when a connection attempt begins; the connect button stays disabled until
    // connectionOK or connectionFail re-enables it.
    override fun connectionStart() {
        mButtonConnect.isEnabled = false
        mTextStatus.setBackgroundColor(Color.YELLOW)
        mTextStatus.text = "Соединяемся..."
    }

    override fun turnOnBT() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // The request code must match the branch in onActivityResult that starts the device.
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A refused or cancelled request leaves Bluetooth off and starts nothing; on success the
        // device connects to its saved address.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_ENABLE_BT -> { //Включение BT адаптера
                mDevice.start()
            }
        }
    }

    // Each frame is one line of hex text that the device has already turned into bytes; the master
    // checks it.
    override fun receiveData(message: ByteArray) {
        mModbusMaster.checkReceiveDataModbus(message)
    }

    // Callback from the master after a reply is checked. Only an error-free reply replaces the
    // shown registers, so after an error the last good values stay, while the RX count and the
    // stored error change either way.
    override fun updateDataModbus(registries: List<ModbusRegistry>, errorModbus: Int) {
        if(errorModbus == MessageSlave.ERROR_NO)
            adapter.dataChanged(registries)
        countRx++
        this.errorModbus = errorModbus
    }

    // Judges the previous request just before the next one is sent. A good reply resets the streak
    // to zero and shows green, and an error adds one; the status turns red with the error text
    // only from the second error in a row. For example, OK, no answer, no answer gives green,
    // still green, then red Нет ответа.
    private fun updateDataStatusError(){
        if(errorModbus == MessageSlave.ERROR_NO){
            errorModbusCount = 0
            mTextModbusStatus.setBackgroundColor(Color.GREEN)
            mTextModbusStatus.text = "Подключено"
        }
        else errorModbusCount++
        if(errorModbusCount > 1){
            mTextModbusStatus.setBackgroundColor(Color.RED)
            mTextModbusStatus.text = when(errorModbus) {
                MessageSlave.ERROR_REQUEST -> "Неправильный ответ"
                MessageSlave.ERROR_CRC -> "Ошибка CRC"
                MessageSlave.ERROR_NO_ANSWER -> "Нет ответа"
                else -> ""
            }
        }
    }

    // Called by the master with each request to send; the status is updated first because
    // errorModbus still holds the previous request's outcome.
    override fun transmitDataModbus(message: ByteArray) {
        updateDataStatusError()
        // The counters shown leave out the request about to be sent.
        mTextModbusStatusRxTx.text = "TX = $countTx, RX = $countRx"
        // The device appends its stop symbol and sends only while connected.
        mDevice.transmitData(message)            //записываем в устройство массив байт
        countTx++
        errorModbus = MessageSlave.ERROR_NO_ANSWER // пока ответ не получен - "нет ответа"
    }

    // Adapter for register rows, whose data dataChanged replaces as a whole.
    private inner class RegistryAdapter(var modbusRegistries: List<ModbusRegistry>) : RecyclerView.Adapter<RegistryHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegistryHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_registry, parent, false)
            return RegistryHolder(view)
        }

        override fun onBindViewHolder(holder: RegistryHolder, position: Int) {
            val registry = modbusRegistries[position]
            holder.bind(registry)
        }

        override fun getItemCount() = modbusRegistries.size

        /**
         * notifyDataSetChanged rebinds every row, because the list is replaced rather than edited.
         */
        fun dataChanged(newList: List<ModbusRegistry>) {
            modbusRegistries = newList
            notifyDataSetChanged()
        }
    }

    private inner class RegistryHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val textAddress: TextView = itemView.findViewById(R.id.text_address)
        private val textValue: TextView = itemView.findViewById(R.id.text_value)
        fun bind(modbusRegistry: ModbusRegistry){
            // The address is shown as the register object holds it, without the 40001 offset used
            // on the buttons.
            textAddress.text = "${modbusRegistry.address} = "
            textValue.text = "${modbusRegistry.value}"
        }
    }

    // Changes only the live set's format and the button label; only changeSettingsDialogModbus
    // writes the format to preferences.
    override fun changeFormatDialogFormat(format: Int) {
        mModbusMaster.mModbusSet.format = format
        val stringArray = this.resources.getStringArray(R.array.format_registry)
        mButtonFormat.text = stringArray[mModbusMaster.mModbusSet.format]
    }
}
