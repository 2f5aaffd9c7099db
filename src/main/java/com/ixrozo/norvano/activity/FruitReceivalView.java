/*
 * Declares the calls a fruit-receival screen provides on top of HostActivity. Its nested helper
 * reads attachments and notes from whatever getReceival() returns, so callers do not need to
 * null-check the receival themselves.
 */
package com.ixrozo.norvano.activity;

import app.main.HostActivity;
import app.model2.FieldModel;
import app.model2.Operation2;
import app.pager.ReceivalPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public interface FruitReceivalView extends HostActivity {
	Operation2 getReceival();

	void bindReceival(Operation2 receival, ReceivalPagerAdapter.ReceivalPage page);

	void setFilter(ReceivalPagerAdapter.ReceivalPage page);

	void refresh();

	NewFruitReceivalActivity.ReceivalMode getPicker();

	Integer getPosition();

	Integer getScaleId();

	/** The booking an intake started here receives against, or null. */
	Integer getBookingId();

	abstract class FruitReceivalViewHelper {
		/**
		 * Returns the receival's attachments, or a new empty ArrayList when either the receival or
		 * its attachment list is null, so the result is never null.
		 */
		public static List getItemsOrEmpty(FruitReceivalView fruitReceivalView) {
			List attachments;

			Operation2 receival = fruitReceivalView.getReceival();

			attachments = receival != null ? receival.getAttachments() : null;

			return attachments != null ? attachments : new ArrayList();
		}

		/**
		 * Returns null when no receival is loaded; otherwise it returns the receival's notes field
		 * as is, which may itself be null.
		 */
		public static FieldModel getReceivalDetail(FruitReceivalView fruitReceivalView) {
			Operation2 receival = fruitReceivalView.getReceival();

			return receival != null ? receival.getNotes() : null;
		}
	}
}
