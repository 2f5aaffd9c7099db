/*
 * Binds a screen made of a title, a divider, a tab strip, seven text views and an
 * InfiniteViewPager, all found by ID below a caller-supplied root. Unlike the other inflate
 * methods, inflate here adds the layout's contents straight into the given parent and then binds
 * that parent. As a result, the binding's root is the parent rather than a newly created view.
 * bind checks the children in a fixed order and throws on the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrozo.norvano.AutoSizeTextView;
import com.ixrozo.norvano.InfiniteViewPager;
import com.ixrozo.norvano.R;

public final class PagerScreenBinding implements ViewBinding {
    /**
     * Typed as a plain View because it is whatever view the caller bound against; after inflate it
     * is the parent ViewGroup.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final View divider;

    @NonNull
    public final AutoSizeTextView title;

    @NonNull
    public final LinearLayout tabStrip;

    @NonNull
    public final InfiniteViewPager pager;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    @NonNull
    public final TextView thirdText;

    @NonNull
    public final TextView fourthText;

    @NonNull
    public final TextView fifthText;

    @NonNull
    public final TextView sixthText;

    @NonNull
    public final TextView seventhText;

    private PagerScreenBinding(@NonNull View rootView, @NonNull View divider,
            @NonNull AutoSizeTextView title, @NonNull LinearLayout tabStrip,
            @NonNull InfiniteViewPager pager, @NonNull TextView firstText, @NonNull TextView secondText,
            @NonNull TextView thirdText, @NonNull TextView fourthText, @NonNull TextView fifthText,
            @NonNull TextView sixthText, @NonNull TextView seventhText) {
        this.rootView = rootView;
        this.divider = divider;
        this.title = title;
        this.tabStrip = tabStrip;
        this.pager = pager;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
        this.seventhText = seventhText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * Requires a parent, which serves both as the container the layout is inflated into and as the
     * view that gets bound.
     */
    @NonNull
    public static PagerScreenBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // A null parent fails here with the message "parent" before anything is inflated.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null root, the two-argument inflate attaches the inflated views to parent and
        // returns parent itself, so the result is not kept.
        inflater.inflate(R.layout.pager_screen, parent);
        // Binding parent means the lookups below search all of parent's descendants, including
        // views that were there before inflation. If one of them already has a matching ID, the
        // first match in child order wins.
        return bind(parent);
    }

    @NonNull
    public static PagerScreenBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // A root that is not a ViewGroup yields null here, and the failure then reports
            // R.id.divider.
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.title;
            AutoSizeTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.tab_strip;
            LinearLayout tabStrip = ViewBindings.findChildViewById(rootView, id);
            if (tabStrip == null) {
                break missingId;
            }

            id = R.id.pager;
            InfiniteViewPager pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            // The seven text views are checked one after another, so when several are absent the
            // exception names the earliest. For example, it names R.id.third_text when the first
            // and second exist but the third and fourth do not.
            id = R.id.first_text;
            TextView firstText = ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = R.id.second_text;
            TextView secondText = ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            id = R.id.third_text;
            TextView thirdText = ViewBindings.findChildViewById(rootView, id);
            if (thirdText == null) {
                break missingId;
            }

            id = R.id.fourth_text;
            TextView fourthText = ViewBindings.findChildViewById(rootView, id);
            if (fourthText == null) {
                break missingId;
            }

            id = R.id.fifth_text;
            TextView fifthText = ViewBindings.findChildViewById(rootView, id);
            if (fifthText == null) {
                break missingId;
            }

            id = R.id.sixth_text;
            TextView sixthText = ViewBindings.findChildViewById(rootView, id);
            if (sixthText == null) {
                break missingId;
            }

            id = R.id.seventh_text;
            TextView seventhText = ViewBindings.findChildViewById(rootView, id);
            if (seventhText == null) {
                break missingId;
            }

            return new PagerScreenBinding(rootView, divider, title, tabStrip,
                    pager, firstText, secondText, thirdText, fourthText, fifthText, sixthText, seventhText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
