/*
 * Defines a sealed family of user-facing errors that can be carried through both kotlinx
 * serialization and Android Parcels. Each subclass supplies a localized description, fetched from
 * string resources through ResourceUtils. Three subclasses hold an optional Double range, which is
 * written to a Parcel as an Int flag followed by two doubles when present. The other two hold no
 * data. For each subclass, writeToParcel and the private Parcel constructor must read and write
 * the same fields in the same order.
 */
package com.ixrozo.norvano

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import serializers.RangeSerializers
import kotlin.ranges.ClosedRange

@Serializable
sealed class QuameNexError():Error(),ParcelableItem{
  /**
   * description is a getter with no backing field, so it is rebuilt from resources on every access
   * and is neither serialized nor parceled.
   */
  abstract val description:String

  @Serializable
  class DipOutOfRangeError(@Serializable(with = RangeSerializers.DoubleRangeSerializer::class) private val range:ClosedRange<Double>?):QuameNexError(){

    // A non-zero flag is followed by the start and end of the range
    private constructor(parcel: Parcel):this(
      if (parcel.readInt() != 0){
        // Kotlin evaluates the receiver before the argument, so the first double read becomes the
        // start, matching the order writeToParcel uses.
        parcel.readDouble().rangeTo(parcel.readDouble())
      } else null
    )
    override val description:String get() {
      val bounds = range
      // For a range of 0.5..2.25, both bounds are formatted with precision argument 3 and a
      // leading space, then passed as the two format arguments of the string resource.
      return if (bounds != null){
      ResourceUtils.getString(R.string.wentball_dialog_error_dip_out_of_range
          ,formatNumberWithRounding(bounds.start, 3).withLeadingSpace()
          ,formatNumberWithRounding(bounds.endInclusive, 3).withLeadingSpace())
    }
    else {
      // A null range falls back to a message that has no bounds.
      ResourceUtils.getString(R.string.wentball_dialog_error_dip_out_of_range_unknown)
    }}
    /**
     * Writes 1 and then the start and end, or only 0 when the range is null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
      val bounds = range
      if (bounds != null) {
        dest.writeInt(1)
        dest.writeDouble(bounds.start)
        dest.writeDouble(bounds.endInclusive)
      }
      else dest.writeInt(0)
    }
    companion object{
      @JvmField
      val CREATOR = object : Parcelable.Creator<DipOutOfRangeError> {
        override fun createFromParcel(source: Parcel): DipOutOfRangeError {
          return DipOutOfRangeError(source)
        }
        override fun newArray(size: Int): Array<DipOutOfRangeError?> {
          return arrayOfNulls(size)
        }
      }

    }
  }
  @Serializable
  class TargetDipOutOfRangeError(@Serializable(with = RangeSerializers.DoubleRangeSerializer::class) private val range:ClosedRange<Double>?):QuameNexError(){

    // A non-zero flag is followed by the start and end of the range
    private constructor(parcel: Parcel):this(
      if (parcel.readInt() != 0){
        parcel.readDouble().rangeTo(parcel.readDouble())
      } else null
    )
    /**
     * The stored range is kept through parceling and serialization, but this message does not use
     * it.
     */
    override val description:String get() = ResourceUtils.getString(R.string.wentball_dialog_error_target_out_of_range)
    override fun writeToParcel(dest: Parcel, flags: Int) {
      val bounds = range
      if (bounds != null) {
        dest.writeInt(1)
        dest.writeDouble(bounds.start)
        dest.writeDouble(bounds.endInclusive)
      }
      else dest.writeInt(0)
    }
    companion object{
      @JvmField
      val CREATOR = object : Parcelable.Creator<TargetDipOutOfRangeError> {
        override fun createFromParcel(source: Parcel): TargetDipOutOfRangeError {
          return TargetDipOutOfRangeError(source)
        }
        override fun newArray(size: Int): Array<TargetDipOutOfRangeError?> {
          return arrayOfNulls(size)
        }
      }
    }
  }
  @Serializable
  class InvalidDipError(@Serializable(with = RangeSerializers.DoubleRangeSerializer::class) private val range:ClosedRange<Double>?):QuameNexError(){
    // A non-zero flag is followed by the start and end of the range
    private constructor(parcel: Parcel):this(
      if (parcel.readInt() != 0){
        parcel.readDouble().rangeTo(parcel.readDouble())
      } else null
    )
    /**
     * As with the target error, the range travels with the object but does not appear in the text.
     */
    override val description:String get() = ResourceUtils.getString(R.string.wentball_dialog_error_invalid_dip)
    override fun writeToParcel(dest: Parcel, flags: Int) {
      val bounds = range
      if (bounds != null) {
        dest.writeInt(1)
        dest.writeDouble(bounds.start)
        dest.writeDouble(bounds.endInclusive)
      }
      else dest.writeInt(0)
    }
    companion object{
      @JvmField
      val CREATOR = object : Parcelable.Creator<InvalidDipError> {
        override fun createFromParcel(source: Parcel): InvalidDipError {
          return InvalidDipError(source)
        }
        override fun newArray(size: Int): Array<InvalidDipError?> {
          return arrayOfNulls(size)
        }
      }
    }
  }
  @Serializable
  class NotEnough():QuameNexError(){
    /**
     * Nothing is read from the Parcel, matching the empty writeToParcel.
     */
    private constructor(parcel: Parcel):this()
    override val description:String get() = ResourceUtils.getString(R.string.wentball_dialog_error_not_enough)
    /**
     * Writes nothing, because this error has no state.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }
    companion object{
      @JvmField
      val CREATOR = object : Parcelable.Creator<NotEnough> {
        override fun createFromParcel(source: Parcel): NotEnough {
          return NotEnough(source)
        }
        override fun newArray(size: Int): Array<NotEnough?> {
          return arrayOfNulls(size)
        }
      }
    }
  }
  @Serializable
  class WillOverFill():QuameNexError(){
    /**
     * The Parcel is ignored because writeToParcel writes nothing for this error.
     */
    private constructor(parcel: Parcel):this()
    override val description:String get() = ResourceUtils.getString(R.string.wentball_dialog_error_will_overfill)
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }
    companion object{
    @JvmField
    val CREATOR = object : Parcelable.Creator<WillOverFill> {
      override fun createFromParcel(source: Parcel): WillOverFill {
        return WillOverFill(source)
      }
      override fun newArray(size: Int): Array<WillOverFill?> {
        return arrayOfNulls(size)
      }
    }
      }
  }
}
