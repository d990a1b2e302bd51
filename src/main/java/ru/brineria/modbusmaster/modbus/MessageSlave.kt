package ru.brineria.modbusmaster.modbus

import java.util.Locale

/**
 * Parses one slave reply: byte 0 is the slave id and byte 1 the function code. The array needs at
 * least two bytes, and with function 3 at least four.
 */
class MessageSlave(byteArray: ByteArray, private val settings: ModbusSet) {

	private val modbusRegistries: MutableList<ModbusRegistry> = mutableListOf()
	private var id: Int = byteArray[0].toInt()
	var function: Int = byteArray[1].toInt()
	private var dataByte: ByteArray? = null
	private var numberRegistry: Int = 0
	var error: Int = 0

	val registries: List<ModbusRegistry>
		get() = modbusRegistries

	init {

		if (function == 3) {

			// Copies everything except the two trailing CRC bytes, so the CRC is checked over id,
			// function, byte count and data.
			dataByte = ByteArray(byteArray.size - 2)
			for (i in dataByte!!.indices) {
				dataByte!![i] = byteArray[i]
			}

			val modbusCRC = ModbusCRC(ModbusCRC.getCRCInt(dataByte!!))
			// Если CRC верный
			if ((modbusCRC.lowByte == byteArray[byteArray.size - 2]) and
				(modbusCRC.highByte == byteArray[byteArray.size - 1])
			) {

				// Five bytes are id, function, byte count and two CRC bytes, so a 9-byte reply
				// holds (9-5)/2 = 2 registers. The byte-count field is not checked.
				numberRegistry = (byteArray.size - 5) / 2
				if (numberRegistry > 0) {
					for (i in 0 until numberRegistry) {
						// The data is big-endian, so byte 3+2i is the high byte. The address is
						// 40000 + start + i + 1, so start 0 gives 40001.
						modbusRegistries.add(
							i,
							ModbusRegistry(
								40000 + settings.start + i + 1,
								byteToFormat(byteArray[4 + i * 2], byteArray[3 + i * 2])
							)
						)
					}
				}

				//Нет ошибок.
				error = ERROR_NO
			} else {
				//Ошибка контрольной суммы.
				error = ERROR_CRC
			}
		} else {
			// Function 6 echoes a write. Any other code, including exception replies whose byte
			// reads as negative, counts as a request error.
			error = when (function) {
				//Ответ на запись регистра - нет ошибок.
				6 -> ERROR_NO
				//Ошибка выполнения запроса.
				else -> ERROR_REQUEST
			}
		}
	}

	//Преобразовать два байта в строку.
	private fun byteToFormat(lowbyte: Byte, highbyte: Byte): String {
		//Число int (значение регистра) из двух байтов.
		val word =
			256 * (if (highbyte < 0) highbyte + 256 else highbyte.toInt()) +
					if (lowbyte < 0) lowbyte + 256 else lowbyte.toInt()
		// The word is unsigned, 0..65535. With high 0xFF and low 0xFE it is 65534, and the signed
		// format shows it as -2.
		//Формат вывода (1 - SIGNED).
		val format = settings.format
		// Format 0 is unsigned, 1 signed, 2 hex and 3 binary. Any other value falls back to
		// unsigned.
		return if (format == 0) word.toString() else
			if (format == 1) (if (word > 32767) word - 65536 else word).toString() else
				if (format == 2) intToHexString(word) else
					if (format == 3) intToBinaryString(word) else word.toString()
	}

	//Число INT to HEX.
	private fun intToHexString(word: Int): String {
		val h = Integer.toHexString(word).uppercase(Locale.ROOT)         //Преобразовать число int в HEX.

		// Pads to four hex digits, so 10 gives "0x000A". Words never exceed 65535, so the last
		// branch always has four digits.
		return if (word in 0..15)
			"0x000$h"
		else
			if (word in 16..255)
				"0x00$h"
			else
				if (word in 256..4095)
					"0x0$h"
				else
					"0x$h"
	}

	//Число INT to BINARY.
	private fun intToBinaryString(word: Int): String {
		val b = Integer.toBinaryString(word)                       //Преобразовать число int в BINARY.

		// Pads to 16 bits, so 5 gives "0000000000000101".
		return if (word in 0..1)
				"000000000000000$b"
			else
				if (word in 2..3)
					"00000000000000$b"
				else
					if (word in 4..7)
						"0000000000000$b"
					else
						if (word in 8..15)
							"000000000000$b"
						else
							if (word in 16..31)
								"00000000000$b"
							else
								if (word in 32..63)
									"0000000000$b"
								else
									if (word in 64..127)
										"000000000$b"
									else
										if (word in 128..255)
											"00000000$b"
										else
											if (word in 256..511)
												"0000000$b"
											else
												if (word in 512..1023)
													"000000$b"
												else
													if (word in 1024..2047)
														"00000$b"
													else
														if (word in 2048..4095)
															"0000$b"
														else
															if (word in 4096..8191)
																"000$b"
															else
																if (word in 8192..16383)
																	"00$b"
																else
																	if (word in 16384..32767)
																		"0$b"
																	else
																		"$b"
	}

	/**
	 * ERROR_NO_ANSWER is never set by this class.
	 */
	companion object {
		//Варианты ошибок
		//нет
		const val ERROR_NO = 0

		//ошибка регистра чтения
		const val ERROR_REQUEST = 1

		//ошибка контрольной суммы
		const val ERROR_CRC = 2

		//нет ответа
		const val ERROR_NO_ANSWER = 3
	}
}
