/*
 * Supplies the pages of a stock item's tabbed view: details, location, notes, history and
 * components, plus a sixth page only when stock.wineProduct is true. Three parallel lists describe
 * the pages. tabTitles gives title and content-description pairs, getFragments gives icon pairs,
 * and the private fragments list holds the page fragments that getItems hands to the base adapter.
 * The three lists must keep the same order and length, so a page added to one needs a matching
 * entry at the same position in the other two.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.model2.EditAction
import app.stock.Stock
import app.tabs.IndexedFragmentPagerAdapter
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.stock.NoteDetailsFragment
import com.ixrozo.norvano.fragments.stock.StockComponentFragment
import com.ixrozo.norvano.fragments.stock.StockDetailsFragment
import com.ixrozo.norvano.fragments.stock.StockHistoryFragment
import com.ixrozo.norvano.fragments.stock.StockLocationFragment
import com.ixrozo.norvano.fragments.stock.StockProductFragment
import com.ixrozo.norvano.getLocalizedString

class StockFragmentAdapter(
	val stock: Stock,
	fm: FragmentManager
	) : IndexedFragmentPagerAdapter(fm) {

	override fun getItems(): List<Fragment> = fragments
	/**
	 * Built once, on first access, so the wine-product check is made then and yields five pairs or
	 * six.
	 */
	val tabTitles: List<Pair<String, String>> by lazy {
		mutableListOf(
				Pair(ResourceUtils.getString(R.string.stock_details_title), ResourceUtils.getString(R.string.stock_details_content_description)),
				Pair(ResourceUtils.getString(R.string.stock_location_title), ResourceUtils.getString(R.string.stock_location_content_description)),
				Pair(ResourceUtils.getString(R.string.stock_notes_title), ResourceUtils.getString(R.string.stock_notes_content_description)),
				Pair(ResourceUtils.getString(R.string.stock_history_title), ResourceUtils.getString(R.string.stock_history_content_description)),
				Pair(ResourceUtils.getString(R.string.stock_components_title), ResourceUtils.getString(R.string.stock_components_content_description))).apply {
			if(stock.wineProduct)add(Pair(getLocalizedString(R.string.stock_winery_specific_title), getLocalizedString(R.string.stock_winery_specific_content_description)))
		}
	}


	/**
	 * Despite its name, this returns the tab icons, each TabIcon holding two drawable ids. Unlike
	 * the lazy lists, it is rebuilt on every call, and it adds the sixth icon under the same
	 * wine-product check as the titles.
	 */
	override fun getFragments(): List<TabIcon> {
		val list =  mutableListOf<TabIcon>(
				TabIcon(R.drawable.ic_info_black_24dp1, R.drawable.ic_info_black_24dp),
				TabIcon(R.drawable.ic_location_on_black_24dp1, R.drawable.ic_location_on_black_24dp),
				TabIcon(R.drawable.ic_note_add_black_24dp1, R.drawable.ic_note_add_black_24dp),
				TabIcon(R.drawable.ic_history_black_24dp1, R.drawable.ic_history_black_24dp),
				TabIcon(R.drawable.ic_stock_details1, R.drawable.ic_stock_details),
		)
		if(stock.wineProduct) list.add( TabIcon(R.drawable.ic_format_quote_black_24dp1, R.drawable.ic_format_quote_black_24dp))
		return list

	}
	/**
	 * The JVM name keeps this property's getter from clashing with the getFragments() override,
	 * which returns icons.
	 */
	@get:JvmName("fragmentList")
	private val fragments : List<Fragment> by lazy {
		 mutableListOf<Fragment>().apply {
			 // Tags and field pairs are copied into new mutable lists, and a missing fields or
			 // fieldPairs gives an empty list. Tag editing is allowed only with the EditTags
			 // permission.
			 this.add( StockDetailsFragment.newInstance(StockDetailsFragment.Config(
					StockDetailsFragment.Data(
							stock.id,
							stock.fields?.fieldPairs?.toMutableList() ?: mutableListOf(),
							stock.tags.toMutableList(),stock.userPermissions.contains(EditAction.EditTags))
			)))
			// Submitting operations depends on SubmitOperations, and the page's list starts empty.
			this.add(StockLocationFragment.newInstance(StockLocationFragment.Config(StockLocationFragment.Data(
					stock.id,
					stock.code,
					stock.type.form.group,
					stock.lotTracked,
					stock.levelTracked,
					stock.userPermissions.contains(EditAction.SubmitOperations),
					stock.wineProduct,
					mutableListOf())
			)))
			 // Adding notes and editing notes are granted separately, from AddNotes and EditNotes.
			 this.add( NoteDetailsFragment.newInstance(NoteDetailsFragment.Config(
				 NoteDetailsFragment.Data(stock.id,stock.userPermissions.contains(EditAction.AddNotes),stock.userPermissions.contains(EditAction.EditNotes))
			)))
			 // History receives only the id and the unit's abbreviation and precision.
			 this.add( StockHistoryFragment.newInstance( StockHistoryFragment.Config(
					 StockHistoryFragment.Data(stock.id,stock.unit.abbreviation,stock.unit.precision))))
			 this.add( StockComponentFragment.newInstance( StockComponentFragment.Config(
					 StockComponentFragment.Data(stock.id,mutableListOf()))
			 ))

			 // Sixth page, matching the sixth title and icon; its four lists start empty.
			 if(stock.wineProduct){
				 this.add(StockProductFragment.newInstance(StockProductFragment.Config(
						 StockProductFragment.Data(
								 stock.id,
								 mutableListOf(),
								 mutableListOf(),
								 mutableListOf(),
								 mutableListOf()
						 )
				 )))
			 }
		}

	}

}
