package ru.brineria.modbusmaster.modbus

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.Timer
import java.util.TimerTask

/**
 * The constructor casts the activity to Callback, so an activity that does not implement it throws
 * ClassCastException.
 */
class ModbusMaster(private val activity: AppCompatActivity) : DefaultLifecycleObserver {

	var mModbusSet: ModbusSet =
		ModbusSet(1, 1, 0, 10, 1000, 0)            // Настройки МODBUS
	private var mCallback: Callback = activity as Callback
	private var mModbusRegistries: MutableList<ModbusRegistry> = mutableListOf()
	/**
	 * Scratch buffer shared by read and write frames. Each frame is copied out together with its
	 * CRC; the methods that fill it and the timer task hold the lock of this object.
	 */
	private var mSettingsByte: ByteArray = ByteArray(6)                        //Строка Запроса.
	private lateinit var mRequestByte: ByteArray                            //Запрос к MODBUS Slave.
	private lateinit var mWritingByte: ByteArray                            //Запись данных в Holding Register.
	private var mTimer: Timer? = null                                // Период опроса MODBUS Slave.
	private lateinit var mMyTimerTask: MyTimerTask                // Задача таймера опроса MODBUS Slave (СМ. НИЖЕ).
	private var mActiveState = false                                // Состояние активности.
	private var isWriting: Boolean = false                                // Запись в Holding Register.

	init {
		// mRequestByte is lateinit and the first timer tick fires at once, so the request must
		// exist before start().
		prepareDataTx()
	}

	//Остановить опрос.
	override fun onStop(owner: LifecycleOwner) {
		stop()
		super.onStop(owner)
	}

	//Проверить ответ.
	fun checkReceiveDataModbus(message: ByteArray) {

		val modbus = MessageSlave(message, mModbusSet)

		// Only read replies reach the callback, so it only ever sees ERROR_NO or ERROR_CRC.
		if (modbus.function == 3) {
			mCallback.updateDataModbus(modbus.registries, modbus.error)
		}
	}

	//Запись в регистр.
	@Synchronized
	fun writeRegistry(address: Int, value: Int) {

		mSettingsByte[0] = mModbusSet.id.toByte()
		mSettingsByte[1] = 0x06.toByte()
		// The address and value go big-endian, so 300 becomes 0x01, 0x2C. The high byte of values
		// above 65535 is truncated.
		mSettingsByte[2] = if (address > 255) (address / 256).toByte() else 0x00.toByte()
		mSettingsByte[3] = (address and 0x00FF).toByte()
		mSettingsByte[4] = if (value > 255) (value / 256).toByte() else 0x00.toByte()
		mSettingsByte[5] = (value and 0x00FF).toByte()

		val modbusCRC = ModbusCRC(ModbusCRC.getCRCInt(mSettingsByte))

		mWritingByte = byteArrayOf(
			mSettingsByte[0],
			mSettingsByte[1],
			mSettingsByte[2],
			mSettingsByte[3],
			mSettingsByte[4],
			mSettingsByte[5],
			modbusCRC.lowByte,
			modbusCRC.highByte
		)

		// The frame is not sent here. The next timer tick sends it in place of that tick's read.
		isWriting = true
	}

	//Функция вызывающаяся при изменении настроек MODBUS.
	fun changeSettings(settings: ModbusSet) {

		mModbusSet = settings

		// The running timer keeps its old period; a new timeout applies only after start().
		prepareDataTx()
	}

	//Подготовить CRC ModbusCRC + число регистров.
	@Synchronized
	private fun prepareDataTx() {
		//Запрос Holding Register. Подготовить строку запроса: [ID Адрес]|[Функция 3]|[Старший Начальный регистр]|[Младший Начальный регистр]|[Старший Кол-во регистров]|[Младший Кол-во регистров]|
		mSettingsByte[0] = mModbusSet.id.toByte()
		mSettingsByte[1] = 0x03.toByte()
		mSettingsByte[2] =
			if (mModbusSet.start > 255) (mModbusSet.start / 256).toByte()
			else 0x00.toByte()
		mSettingsByte[3] = (mModbusSet.start and 0x00FF).toByte()
		mSettingsByte[4] =
			if (mModbusSet.count > 255) (mModbusSet.count / 256).toByte()
			else 0x00.toByte()
		mSettingsByte[5] = (mModbusSet.count and 0x00FF).toByte()

		//Вычислить ModbusCRC и сформировать запрос.
		val modbusCRC = ModbusCRC(ModbusCRC.getCRCInt(mSettingsByte))
		mRequestByte = byteArrayOf(
			mSettingsByte[0],
			mSettingsByte[1],
			mSettingsByte[2],
			mSettingsByte[3],
			mSettingsByte[4],
			mSettingsByte[5],
			modbusCRC.lowByte,
			modbusCRC.highByte
		)
	}

	//Состояние опроса MODBUS Slave.
	fun isActive() = mActiveState


	fun start() {

		mActiveState = true
		// Cancelling first keeps repeated start() calls from running two pollers.
		mTimer?.cancel()                                            //Остановить предыдущий таймер.
		mTimer = Timer()                                            //Создать таймер.
		mMyTimerTask = MyTimerTask()                                //Создать задачу таймера.
		mTimer!!.schedule(mMyTimerTask, 0L, mModbusSet.timeout)    //Установка таймера.
	}

	fun stop() {

		mActiveState = false
		mTimer?.cancel()                                            //Остановить таймер.
		// A cancelled Timer cannot be rescheduled, so start() always creates a new one.
		mTimer = null
	}

	//Задача таймера опроса MODBUS Slave.
	private inner class MyTimerTask : TimerTask() {
		/**
		 * Runs on the Timer thread. Sending is posted to the UI thread.
		 */
		override fun run() = synchronized(this@ModbusMaster) {

			if (isWriting) {
				//Запись.
				activity.runOnUiThread {
					mCallback.transmitDataModbus(mWritingByte)
				}
				//Сбросить признак записи.
				isWriting = false
				//Подготовиить следующий запрос
				prepareDataTx()
			} else
			//Запрос.
				activity.runOnUiThread {
					mCallback.transmitDataModbus(mRequestByte)
				}
		}
	}

	interface Callback {
		fun transmitDataModbus(message: ByteArray)
		fun updateDataModbus(registries: List<ModbusRegistry>, errorModbus: Int)
	}
}
