/*
 * Holds a nullable text with an integer address and value, both zero until set, and is
 * serializable.
 */
package ru.brineria.modbusmaster.model

import java.io.Serializable

class ButtonWrite : Serializable {
    var text: String? = null
    var address = 0
    var value = 0
}
