/*
 * Lists the calls a sampling screen must handle: progress, the sampling getter, clearing the
 * selection, the summary, the parcel list, dialogs, the next-year request and per-tab refresh
 * flags. Its nested static helpers apply default argument values, chosen by a bit mask, before
 * delegating to the interface methods.
 */
package com.ixrozo.norvano.activity;

import app.form.BaseFragmentCallback;
import androidx.fragment.app.Fragment;
import app.model2.ProductMetric;
import app.model2.ReceivedParcel;
import app.model2.VineyardBlock;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface SamplingView extends BaseFragmentCallback {
	void showProgress();

	void hideProgress();

	VineyardBlock getSampling();

	void clearSelection();

	void setSummary(ProductMetric summary);

	void showList(List<ReceivedParcel> items);

	void showDialog(Fragment fragment, Map<String, Object> dialogInfo);

	void requestStartSamplingForNextYear(Function1<Object, Unit> callback);

	void setNeedsRefresh(List<BlockActivity.Tab> items, boolean needsRefresh);


	abstract class SamplingViewDefaults {
		/**
		 * Bit 0 of mask marks the callback as omitted and replaces it with null. For example, mask
		 * 1 calls requestStartSamplingForNextYear(null), while mask 0 passes the given callback
		 * through.
		 */
		public static void requestStartSamplingForNextYearDefaults(SamplingView samplingView, Function1 callback, int mask, Object marker) {
			// A non-null marker means a super call with default arguments, which is rejected
			// before any delegation happens.
			if (marker != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: requestStartSamplingForNextYear");
			}
			if ((mask & 1) != 0) {
				callback = null;
			}
			samplingView.requestStartSamplingForNextYear(callback);
		}

		/**
		 * Bit 1 of mask (value 2) marks needsRefresh as omitted and forces it to true. For
		 * example, mask 2 with false still calls setNeedsRefresh(list, true), while mask 0 keeps
		 * false. The list is passed through unchanged in every case.
		 */
		public static void setNeedsRefreshDefaults(SamplingView samplingView, List list, boolean needsRefresh, int mask, Object marker) {
			if (marker != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setNeedsRefresh");
			}
			if ((mask & 2) != 0) {
				needsRefresh = true;
			}
			samplingView.setNeedsRefresh(list, needsRefresh);
		}
	}
}
