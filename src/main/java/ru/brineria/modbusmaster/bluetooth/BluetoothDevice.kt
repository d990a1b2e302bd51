package ru.brineria.modbusmaster.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.math.BigInteger
import java.util.UUID

const val REQUEST_ENABLE_BT = 1
private const val RECEIVE_MESSAGE = 1
private const val ADDRESS_DEF = "00:11:22:33:44:55"
internal val MY_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
private const val TAG = "bluetooth"
private const val SETTING_APP_ADDRESS = "settings_address"
private const val SETTING_ADDRESS = "address"
/**
 * Incoming text is split into frames on this character, and outgoing data is terminated with it.
 */
private const val STOP_SYMBOL = "\r"

class BluetoothDevice(private val activity: AppCompatActivity) : Serializable,
    DefaultLifecycleObserver {

    /**
     * The owning activity must implement Callbacks, or this cast throws during construction.
     */
    private var mCallbacks: Callbacks = activity as Callbacks
    private val sb = StringBuilder()
    private var address: String? = null
    private var mConnectedThread: ConnectedThread? = null
    private var mConnectDeviceThread: ConnectDeviceThread? = null
    private var mBluetoothSocket: BluetoothSocket? = null
    private var mBtAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    private var sp: SharedPreferences? = activity.getSharedPreferences(SETTING_APP_ADDRESS, Context.MODE_PRIVATE)
    var isConnected = false

    /**
     * The handler runs on the thread that created it, so received frames reach the callbacks there
     * rather than on the reader thread.
     */
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                RECEIVE_MESSAGE -> {                                                // если приняли сообщение в Handler
                    val readBuf = msg.obj as ByteArray
                    // Each message carries its own copy of the bytes read, arg1 of them.
                    val strIncom = String(readBuf, 0, msg.arg1)                     // создаем строку из байт
                    sb.append(strIncom)                                             // добавляем строку в конец набора
                    var endOfLineIndex = sb.indexOf(STOP_SYMBOL)                            // определяем наличие символа конца строки

                    // Every complete frame in the buffer is handled in turn; an empty one (index 0)
                    // is dropped, and text after the last stop symbol waits for the next chunk.
                    while (endOfLineIndex >= 0) {                                            // если символ есть
                        val sbPrint = sb.substring(0, endOfLineIndex)               // создаем строку для вывода

                        Log.d(TAG,"...Строка:$sbPrint" + "Байт:${sbPrint.length}...")

                        // The frame is parsed as hexadecimal text; a frame that is not hex, or is
                        // empty, gives null and is skipped.
                        val bytes = decodeUsingBigInteger(sbPrint)

                        bytes?.let { mCallbacks.receiveData(it) }

                        sb.delete(0, endOfLineIndex + 1)                                     // чистим набор в конце обработок сообщения
                        endOfLineIndex = sb.indexOf(STOP_SYMBOL)
                    }
                }
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        checkBTState()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        stop()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        mConnectDeviceThread?.cancel()
    }

    fun transmitData(bytes: ByteArray) {
        if (isConnected) {
            // The stop symbol goes out as a separate write after the payload, so the device sees
            // the frame end only after both writes.
            val endStr = byteArrayOf(STOP_SYMBOL[0].code.toByte())
            mConnectedThread?.write(bytes)
            mConnectedThread?.write(endStr)
        }
    }

    fun setBitrate(bitrate: Int) {
        if (isConnected) {
            // The bitrate is cut to one byte, so values above 255 wrap; for example, 300 is sent
            // as 44.
            val message = byteArrayOf(0x24, 0x07, bitrate.toByte(), STOP_SYMBOL[0].code.toByte())
            mConnectedThread?.write(message)
        }
    }

    /**
     * Parses hex text into one byte for each two digits, dropping the sign byte BigInteger adds and
     * keeping leading zero bytes: "FF" gives [0xFF] and "00FF" gives [0x00, 0xFF]. Text that is
     * not a hex number gives null.
     */
    fun decodeUsingBigInteger(hexString: String): ByteArray? {
        val byteArray = try {
            BigInteger(hexString, 16).toByteArray()
        } catch (e: NumberFormatException) {
            return null
        }
        val output = ByteArray(hexString.length / 2)
        val size = minOf(byteArray.size, output.size)
        System.arraycopy(byteArray, byteArray.size - size, output, output.size - size, size)
        return output
    }

    /**
     * The address is saved asynchronously with apply(), but the in-memory copy updates at once, so
     * the next start() reloads the same value.
     */
    fun saveAddress(adr: String){
        val e: SharedPreferences.Editor? = sp?.edit()   // разрешаем редактировать запись
        e?.putString(SETTING_ADDRESS, adr)         // сохраняем адрес устройства
        e?.apply()
        address = adr
    }

    fun getListBtDevices(): ArrayList<PairedDevice>{
        // If the adapter is null, this cast fails on the null value and throws.
        val pairedDevices = mBtAdapter?.bondedDevices as Set<android.bluetooth.BluetoothDevice>
        val listDevices: ArrayList<PairedDevice> = ArrayList()

        pairedDevices.forEach { device ->
            listDevices.add(PairedDevice(device.name, device.address))
        }
        return listDevices
    }

    fun isEnabled(): Boolean {
        return  mBtAdapter?.isEnabled ?: false
    }

    fun start() {
        Log.d(TAG, "...onStart - попытка соединения...")

        loadAddress()
        // When no address has been saved, the default placeholder address is used for the
        // connection.
        val device = mBtAdapter?.getRemoteDevice(address)
        val thread = device?.let { ConnectDeviceThread(it) }
        mConnectDeviceThread = thread
        // A null adapter leaves the thread null, and this line throws.
        thread!!.start()

        mCallbacks.connectionStart()
    }

    fun stop() {
        Log.d(TAG, "...In onStop()...")

        // Closing the socket makes the blocking connect() or read() calls throw, which ends the
        // worker threads.
        try {
            mBluetoothSocket?.close()
        } catch (e: IOException) {
            errorExit("Fatal Error", "In onStop() and failed to close socket." + e.message + ".")
        }
        mCallbacks.connectionFail()
    }

    fun checkBTState() {
        // Check for Bluetooth support and then check to make sure it is turned on
        if (mBtAdapter == null) {
            errorExit("Fatal Error", "Bluetooth не поддерживается")
        } else {
            if (mBtAdapter!!.isEnabled) {
                Log.d(TAG, "...Bluetooth включен... BL OK")
                start()
            } else {
                mCallbacks.turnOnBT()
            }
        }
    }

    private fun loadAddress() {
        address = sp?.getString(SETTING_ADDRESS, ADDRESS_DEF)
    }

    private fun errorExit(title: String, message: String) {
        // The title argument is not shown; the message always carries a fixed "Fatal Error"
        // prefix.
        Toast.makeText(activity, "Fatal Error - $message", Toast.LENGTH_LONG).show()
        activity.finish()
    }

    private inner class ConnectDeviceThread(device: android.bluetooth.BluetoothDevice) : Thread() {

        init {
            try {
                // The socket is created in the constructor but connected later in run(); if
                // creation fails, run() reports the failure.
                mBluetoothSocket = device.createRfcommSocketToServiceRecord(MY_UUID)
            } catch (e1: IOException) {
                e1.printStackTrace()
                mBluetoothSocket = null
            }
        }

        override fun run() {
            // isConnected is written from this worker thread and read elsewhere without
            // synchronization.
            isConnected = false
            try {
                (mBluetoothSocket ?: throw IOException("no socket")).let { socket ->
                    socket.connect()
                    isConnected = true
                    activity.runOnUiThread{ mCallbacks.connectionOK() }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                activity.runOnUiThread{ mCallbacks.connectionFail() }
                try {
                    mBluetoothSocket?.close()
                } catch (e2: IOException) {
                    e2.printStackTrace()
                }
            }
            // The reader thread is started only after a successful connect, so write() is not
            // reached before the streams exist.
            if (isConnected) {
                mConnectedThread = mBluetoothSocket?.let { ConnectedThread(it) }
                mConnectedThread?.start()
            }
        }

        fun cancel() {
            try {
                mBluetoothSocket?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

    }

    /* =============================== Поток взаимодействия с Bluetooth устройством ===============================
    Поток читает входящие данные и передает их в Handler, методы write отправляют данные устройству. */
    private inner class ConnectedThread(private val mSocket: BluetoothSocket) : Thread() {
        private val mInStream: InputStream?
        private val mOutStream: OutputStream?

        init {
            var tmpIn: InputStream? = null
            var tmpOut: OutputStream? = null
            try {
                tmpIn = mSocket.inputStream
                tmpOut = mSocket.outputStream
            } catch (e: IOException) {
            }
            mInStream = tmpIn
            mOutStream = tmpOut
        }

        override fun run() {
            val buffer = ByteArray(256) // buffer store for the stream
            var bytes: Int // bytes returned from read()
            // The loop ends only when read throws, for example when the socket is closed.
            while (true) {
                try {
                    bytes = mInStream!!.read(buffer)                            //Получаем кол-во байт и само собщение в байтовый массив
                    // A copy is sent, as the next read refills the buffer before the handler runs.
                    handler?.obtainMessage(RECEIVE_MESSAGE, bytes, -1, buffer.copyOf(bytes))
                        ?.sendToTarget()                                        //Отправляем в очередь сообщений Handler
                } catch (e: IOException) {
                    break
                }
            }
        }

        fun write(message: String) {
            Log.d(TAG, "...Данные для отправки: $message...")
            val msgBuffer = message.toByteArray()
            try {
                mOutStream!!.write(msgBuffer)
            } catch (e: IOException) {
                Log.d(TAG, "...Ошибка отправки данных: " + e.message + "...")
                // The write runs on the caller's thread, so connectionFail is invoked on that
                // thread.
                mCallbacks.connectionFail()
            }
        }

        fun write(msgBuffer: ByteArray) {
            Log.d(TAG, "...Данные для отправки: $msgBuffer...")
            try {
                mOutStream?.write(msgBuffer)
            } catch (e: IOException) {
                Log.d(TAG, "...Ошибка отправки данных: " + e.message + "...")
                mCallbacks.connectionFail()
            }
        }

        fun cancel() {
            try {
                mSocket.close()
            } catch (ignored: IOException) {
            }
        }

    }

    /**
     * Methods called from the worker threads are posted to the UI thread; the others run on the
     * caller's thread.
     */
    interface Callbacks {
        fun receiveData(message: ByteArray)
        fun turnOnBT()
        fun connectionFail()
        fun connectionOK()
        fun connectionStart()
    }

}
