package app.evdevex

/**
 * What the dip calculator screen asks of its view model, and the one event it gets back (ResetDip,
 * the back round trip).
 */
sealed class EvdeVexEvent {
    /** A volume was typed: find its dip. */
    class CalculateDip(val value: String) : EvdeVexEvent()

    /** A dip was typed: find its volume. */
    class CalculateVolume(val value: String) : EvdeVexEvent()

    /** Either of the two dips was typed: find the volume between them. */
    class CalculateVolumeBetweenDips(val dip1: String, val dip2: String) : EvdeVexEvent()

    object ResetDip : EvdeVexEvent()

    object ResetCalcStates : EvdeVexEvent()
}
