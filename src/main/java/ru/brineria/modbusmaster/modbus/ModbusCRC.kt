package ru.brineria.modbusmaster.modbus

import java.util.Locale

/**
 * Splits a 16-bit CRC into bytes. lowByte keeps the low 8 bits, so 0x1234 gives 0x34 and 0x12.
 */
class ModbusCRC(value: Int) {

	var lowByte: Byte = value.toByte() // младший байт КС
	var highByte: Byte =
		// старший байт КС
		if (value > 255) (value / 256).toByte() else 0

	companion object {

		// функция преобразует HEX (String) в ByteArray и расчитать CRC - возвращает строку.
		private fun getCRC(hexString: String): String {

			// Odd-length input returns "0000". A non-hex pair throws NumberFormatException.
			val length = hexString.length
			// данные должны быть четным числом
			if (length % 2 != 0) return "0000"
			// длина данных в байтах
			val size = length / 2
			// выходной массив байтов, приема и вычисления на нем
			val bytes = ByteArray(size)
			// преобразуем Hex строку в массив байтов
			for (i in bytes.indices) {
				val m = (i + 1) * 2
				bytes[i] =
					Integer.valueOf(hexString.substring(m - 2, m), 16).toByte()
			}
			return getCRC(bytes)
		}

		// функция расчета ModbusCRC
		private fun getCRC(bytes: ByteArray): String {

			//--Выбрали первый регистр
			var crc = 0x0000ffff
			// This is CRC-16 as used by Modbus: the register starts at 0xFFFF and the reflected
			// polynomial is 0xA001.
			val polynomial = 0x0000a001
			var i: Int
			// начало счета с начального регистра
			for (c in bytes) {
				// перебираем байты из массива
				crc = crc xor (c.toInt() and 0xff)
				// Each bit is shifted out to the right, and the polynomial is XORed in when that
				// bit was 1.
				for (j in 0..7) {
					// выполнение на 8 битах, цикл из 8 шагов
					i = crc and 1
					crc = crc shr 1
					// сдвигаем вправо на 1 разряд
					if (i != 0) {
						crc = crc xor polynomial
					}
				}
			}
			//--итого получили результат
			//-- перевод в HEX
			var hex = Integer.toHexString(crc).uppercase(Locale.getDefault())         //Преобразовать число int в HEX.
			//-- необходимо длина строки с CRC = 4 байта(по 2 символа на байт)
			if (hex.length != 4) { // если длина строки с CRC не равна 4 байтам
				// Left-pads to four hex digits, so 0xAB becomes "00AB".
				val stringBuffer = StringBuffer("0000") // заготовка
				hex = stringBuffer.replace(
					4 - hex.length,
					4,
					hex
				).toString() // добавление (CRC слева дополнить 0-ми до длины 4)
			}
			//-- меняем местами LSB и MSB (первые два и вторые два символа)
			hex = hex.substring(2, 4) + hex.substring(0, 2)
			// ответ(строка HEX)
			return hex
		}

		/**
		 * Same algorithm as the string version, but returns 0..0xFFFF unswapped. Callers must send
		 * the low byte first.
		 */
		fun getCRCInt(bytes: ByteArray): Int {

			//--Выбрали первый регистр
			var crc = 0x0000ffff
			val polynomial = 0x0000a001
			var i: Int
			// начало счета с начального регистра
			for (c in bytes) {
				// перебираем байты из массива
				crc = crc xor (c.toInt() and 0xff)
				for (j in 0..7) {
					// выполнение на 8 битах, цикл из 8 шагов
					i = crc and 1
					crc = crc shr 1
					// сдвигаем вправо на 1 разряд
					if (i != 0) {
						crc = crc xor polynomial
					}
				}
			}
			// ответ(число Integer)
			return crc
		}
	}
}
