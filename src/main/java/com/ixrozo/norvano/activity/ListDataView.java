/*
 * Supplies the field lists a list screen shows, all read fresh from getRepository() on each call.
 * Each default method delegates to a static helper: one gives the batch search fields, one gives
 * the optional tax fields, and one gives every field the repository holds.
 */
package com.ixrozo.norvano.activity;

import app.loadup.CompositionField;
import app.loadup.TaxClassResponse;
import app.loadup.WineLoadupOperation;
import app.main.HostActivity;
import app.model2.FieldModel;

import com.ixrozo.norvano.R;
import com.ixrozo.norvano.ViewEffectsUtilsKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public interface ListDataView extends HostActivity {
	WineLoadupOperation getRepository();

	List<CompositionField> getSelectedItems();

	default List<FieldModel> getItems() {
		return ListDataViewHelper.createInitialList(this);
	}

	default List<FieldModel> getOtherItems() {
		return ListDataViewHelper.collectAvailable(this);
	}

	default List<FieldModel> getRows() {
		return ListDataViewHelper.getAllRecords(this);
	}

	abstract class ListDataViewHelper {
		/**
		 * Builds a two-element list with the batch field first and the batch vintage field second.
		 * getBatch() must return non-null, because its placeholder is set directly.
		 */
		public static List createInitialList(ListDataView listDataView) {
			FieldModel batch = listDataView.getRepository().getBatch();

			// This changes the repository's own batch field in place, so the hint stays on that
			// object for later readers too.
			batch.setPlaceholder(ViewEffectsUtilsKt.getLocalizedString(R.string.hint_productCodeSearch));

			return CollectionsKt.listOf(new FieldModel[]{
				batch,
				listDataView.getRepository().getBatchVintage()
			});
		}

		public static List getAllRecords(ListDataView listDataView) {
			return listDataView.getRepository().getFields();
		}

		/**
		 * Adds the tax state and then the tax class, skipping whichever is null. The result has
		 * size 0 when both are null, 1 when one is present and 2 when both are.
		 */
		public static List collectAvailable(ListDataView listDataView) {
			List outputList = new ArrayList();

			TaxClassResponse taxState = listDataView.getRepository().getTaxState();
			if (taxState != null) outputList.add(taxState);

			FieldModel taxClass = listDataView.getRepository().getTaxClass();
			if (taxClass != null) outputList.add(taxClass);

			return outputList;
		}
	}
}
