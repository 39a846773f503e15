package locationsettings

/** The answer of a location settings check. */
class SettingsCheckResponse(@JvmField val settingsResult: Result) {
    class Result(@JvmField val states: States?)

    class States(@JvmField val gpsUsable: Boolean, @JvmField val networkUsable: Boolean)
}
