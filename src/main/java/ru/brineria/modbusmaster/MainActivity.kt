package ru.brineria.modbusmaster

/**
 * These key names are the stored settings entries; renaming one makes values saved earlier
 * unreadable.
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
