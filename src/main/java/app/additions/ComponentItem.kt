/*
 * Holds one component line and shows it as a product card row in a RecyclerView. It can be carried
 * between Android components as a Parcelable. Parser.parse builds an item from a JSONObject and
 * returns null when a required field is absent or when the nested unit, type or
 * beverage-properties parse fails. bindView then fills the ViewHolder from the stored fields.
 * writeToParcel and CREATOR must list the fields in the same order, because a parcel is read back
 * strictly in sequence.
 */
package app.additions

import android.graphics.drawable.GradientDrawable
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.model2.ExtractionDetailsProcess2
import app.model2.StatusIcon
import app.stock.StockType
import app.stock.Unit2
import theme.ColorResolver
import com.ixrozo.norvano.R
import app.ui.binding.ProductCardBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.BaseApplicationComponent
import com.ixrozo.norvano.getDrawableWithTint
import com.ixrozo.norvano.formatQuantity
import org.json.JSONException
import org.json.JSONObject

data class ComponentItem(
  val endpoint: String?,
  private val id: Int,
  private val unit: Unit2,
  private val quantity: Double,
  private val code: String,
  private val description: String?,
  val stockType: StockType,
  private val beverageType: StatusIcon,
) : BaseApplicationComponent(), Parcelable {

  /**
   * The generic holder is cast to ViewHolder, so it must have been created by getViewHolder below;
   * a holder of another class throws ClassCastException here.
   */
  override fun bindView(viewHolder: RecyclerView.ViewHolder, payloads: List<Any>) {
    super.bindView(viewHolder, payloads)
    val holder = viewHolder as ViewHolder
    // A null statusChar clears the image. Otherwise the drawable is tinted with the primary color.
    val searchIcon: Int? = stockType.form.group.statusChar
    if(searchIcon==null){
      holder.searchIconBg.setImageDrawable(null)
    }else{
      val color: Int = ColorResolver.resolve(R.color.colorPrimary)
      holder.searchIconBg.setImageDrawable(searchIcon.getDrawableWithTint(color))
    }
    val iconColor: Int = beverageType.iconColor
    val textColor: Int = beverageType.textColor
    // Only a GradientDrawable background takes the beverage icon color; any other background is
    // left unchanged.
    val backgroundDrawable = holder.searchIconBg.background
    if (backgroundDrawable is GradientDrawable) {
      backgroundDrawable.setColor(iconColor)
    }
    holder.searchIconBg.setColorFilter(textColor)
    // The label is the quantity, formatted with the unit's precision, then a space, then the unit
    // abbreviation.
    holder.unitView.text = this.quantity.formatQuantity(unit.precision)+" "+unit.abbreviation
    holder.codeView.text = code

    // Without a description the code ends at the unit label, otherwise at the action icon
    val constraintSet = ConstraintSet()
    // clone copies the layout's current constraints, so only the visibility and end constraint set
    // below change when applyTo commits them.
    constraintSet.clone(holder.rootContainer)
    // A null description and an empty description both hide the description view.
    if (description.isNullOrEmpty()) {
      constraintSet.setVisibility(holder.descriptionView.id, View.GONE)
      constraintSet.connect(
        holder.codeView.id,
        ConstraintSet.END,
        holder.unitView.id,
        ConstraintSet.START,
        App.compositionRoot.resources?.let {
          // The 8dp margin is converted to pixels for the current display; if resources is null,
          // the margin falls back to 8 raw pixels.
          TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            it.displayMetrics
          ).toInt()
        } ?: 8
      )
    } else {
      constraintSet.setVisibility(holder.descriptionView.id, View.VISIBLE)
      constraintSet.connect(
        holder.codeView.id,
        ConstraintSet.END,
        holder.actionIcon.id,
        ConstraintSet.START,
        App.compositionRoot.resources?.let {
          TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            it.displayMetrics
          ).toInt()
        } ?: 8
      )
    }
    constraintSet.applyTo(holder.rootContainer)

    holder.descriptionView.text = description
    // Only the BULK form group gets the bulk action icon; every other group gets the barrel icon.
    val actionIconRes = if (stockType.form.group == ExtractionDetailsProcess2.FormGroup.BULK) {
      R.drawable.ic_card_action_bulk
    } else {
      R.drawable.ic_card_action_barrel_normal
    }
    holder.actionIcon.setImageResource(actionIconRes)

  }

  override val layoutRes: Int
    get() = R.layout.product_card

  override val type: Int
    get() = R.id.component_view_type

  /**
   * Forwards to bindView, which casts the holder again.
   */
  fun onBindViewHolder(holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
    bindView(holder as ViewHolder, payloads)
  }

  /**
   * Binds the generated view binding to an already inflated product_card view.
   */
  override fun getViewHolder(v: View): ViewHolder {
    val binding: ProductCardBinding = ProductCardBinding.bind(v)
    return ViewHolder(binding = binding)
  }

  /**
   * Maps the binding's generic view names to the roles bindView gives them.
   */
  class ViewHolder(binding: ProductCardBinding) : RecyclerView.ViewHolder(binding.root) {
    val rootContainer: ConstraintLayout = binding.container
    val codeView: AutoSizeTextView = binding.autoSizeText
    val descriptionView: TextView = binding.firstText
    val searchIconBg: ImageView = binding.firstImage
    val unitView: TextView = binding.secondText
    val actionIcon: ImageView = binding.secondImage
  }

  companion object Parser {
    /**
     * Required keys read with get throw JSONException when absent; the catch turns that into null.
     * Optional keys read with opt yield null instead. An explicit JSON null is treated like a
     * missing value.
     */
    fun parse(json: JSONObject?): ComponentItem? {
      json ?: return null
      return try {
        val endpoint = json.opt("endpoint").let { if (it == JSONObject.NULL) null else it as? String }
        // The log line runs only when id is present but null or not an Int; a number such as 3.0
        // fails the cast.
        val id = json.get("id").let { if (it == JSONObject.NULL) null else it as? Int } ?: run {
          Log.d("AppLog", "No value for " + "id");
          throw JSONException("No value for " + "id")
        }
        val unit = json.opt("unit").let { if (it == JSONObject.NULL) null else it as? JSONObject }.let {
          // A missing unit is passed on to Unit2.parse as null. A null result returns from parse,
          // not just from the let block.
          Unit2.parse(it) ?: return null
        }
        // Any JSON Number is accepted and widened, so 3 becomes 3.0.
        val bomQuantity = json.get("bomQuantity").let { if (it == JSONObject.NULL) null else (it as? Number)?.toDouble() } ?: run {
          Log.d("AppLog", "No value for " + "bomQuantity");
          throw JSONException("No value for " + "bomQuantity")
        }
        // A missing or null code defaults to an empty string, so the non-null code field always
        // has a value.
        val code = json.opt("code").let { if (it == JSONObject.NULL) null else it as? String } ?: ""
        val description = json.opt("description").let { if (it == JSONObject.NULL) null else it as? String }
        val type = (json.get("type").let { if (it == JSONObject.NULL) null else it as? JSONObject } ?: run {
          Log.d("AppLog", "No value for " + "type");
          throw JSONException("No value for " + "type")
        }).let { StockType.parse(it) ?: return null }
        // The JSON key beverageProperties fills the beverageType field.
        val beverageType = json.opt("beverageProperties").let { if (it == JSONObject.NULL) null else it as? JSONObject }.let {
          StatusIcon.fromJson(it) ?: return null
        }

        ComponentItem(
          endpoint = endpoint,
          id = id,
          unit = unit,
          quantity = bomQuantity,
          code = code,
          description = description,
          stockType = type,
          beverageType = beverageType,
        )
      } catch (e: Exception) {
        // Any exception, including one thrown by a nested parser, makes the whole item null.
        null
      }
    }

    @JvmField
    val CREATOR: Parcelable.Creator<ComponentItem> = object : Parcelable.Creator<ComponentItem> {
      // Fields are read in the exact order writeToParcel writes them, and the nested creators
      // consume their own parts of the stream. code is non-null when written, so the !! holds for
      // parcels written by this class.
      override fun createFromParcel(parcel: Parcel): ComponentItem {
        return ComponentItem(
          endpoint = parcel.readString(),
          id = parcel.readInt(),
          unit = Unit2.CREATOR.createFromParcel(parcel),
          quantity = parcel.readDouble(),
          code = parcel.readString()!!,
          description = parcel.readString(),
          stockType = StockType.CREATOR.createFromParcel(parcel),
          beverageType = StatusIcon.CREATOR.createFromParcel(parcel),
        )
      }

      override fun newArray(size: Int): Array<ComponentItem?> {
        return arrayOfNulls(size)
      }
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Each nested object writes its fields inline into the same parcel, so any change to this order
   * must be mirrored in createFromParcel.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(this.endpoint)
    out.writeInt(this.id)
    unit.writeToParcel(out, flags)
    out.writeDouble(this.quantity)
    out.writeString(this.code)
    out.writeString(this.description)
    stockType.writeToParcel(out, flags)
    beverageType.writeToParcel(out, flags)
  }
}
