/*
 * Presents one value limit as a card section: a toggle for whether the limit is active, plus alert
 * and block amount fields that show only while it is active and only when the limit offers them.
 * The constructor picks up a saved view snapshot from the host bundle. createView inflates and
 * wires the views, then restores that snapshot, and saveState writes it back under a key built
 * from the class name and the limit label. Edits and toggle flips reach the host through
 * SectionListener.onChanged. validate, isChanged, applyChanges and updateVisibility read the live
 * views, so they need createView to have run and releaseViews not to have run since.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sylatix.incgenhosted.mobile.model.CardAccount;
import com.sylatix.incgenhosted.mobile.model.ValueLimit;
import com.sylatix.incmobile.common.util.ObjectUtils;
import com.sylatix.incmobile.common.widget.AmountEditText;
import com.sylatix.incmobile.common.widget.SupportLinearLayout;

import java.math.BigDecimal;

public final class LimitSection implements Section {
    // parent
    private final CardAccount card;

    // current limit
    private final ValueLimit limit;

    // strings
    private final String title;
    private final String description;

    /**
     * String resource ids for the two field captions. createView reads them once, so
     * setAlertTextId and setBlockTextId only take effect when called before it.
     */
    private int alertTextId = R.string.alert_if_purchase_exceeds;
    private int blockTextId = R.string.block_if_purchase_exceeds;

    /**
     * Default amounts handed to the two edit fields. The alert one is offered unless
     * disableAlertDefaultAmount was called.
     */
    private BigDecimal alertLimit = new BigDecimal(500);
    private BigDecimal blockLimit = new BigDecimal(1000);
    /**
     * Read once in createView, so disableAlertDefaultAmount must be called before it. The block
     * field gets its default enabled there in every case.
     */
    private boolean alertDefaultAmountEnabled = true;

    /**
     * Set by showDescription. The description text is then shown while the toggle is off.
     */
    private boolean descriptionVisible = false;

    /**
     * Snapshot of the view hierarchy state. It is filled by the constructor from a saved bundle or
     * by saveState, and createView consumes and clears it.
     */
    private SparseArray<Parcelable> savedViewState;

    // UI
    private SectionListener listener;
    private SupportLinearLayout container;
    private TextView titleView;
    private ToggleButton toggle;
    private View innerView;
    private TextView descriptionView;
    private TextView errorView;
    private TextView alertCaption;
    private TextView alertError;
    private AmountEditText alertEdit;
    private TextView blockCaption;
    private TextView blockError;
    private AmountEditText blockEdit;

    /**
     * Resolves the title and description strings once. The saved-state key must match the one
     * built in saveState, so two sections whose limits share a label would read and overwrite the
     * same bundle entry.
     */
    LimitSection(Context _activity, final CardAccount card,
                 final ValueLimit limit, final int _titleResId, final int _descResId,
                 final Bundle savedState) {
        this.card = card;
        this.limit = limit;

        this.title = _activity.getString(_titleResId);
        this.description = _activity.getString(_descResId);

        if (savedState != null) {
            Bundle sectionData = savedState.getBundle(getClass().getName() + "$" + this.limit.getLabel());
            if (sectionData != null) {
                savedViewState = sectionData.getSparseParcelableArray("savedViewState");
            }
        }
    }

    @Override
    public void saveState(final Bundle _out) {
        // Only a live view can be snapshotted. Without one, whatever snapshot is still held,
        // possibly null, is written.
        if (container != null) {
            savedViewState = new SparseArray<Parcelable>();
            container.saveHierarchyState(savedViewState);
        }

        Bundle sectionData = new Bundle();
        sectionData.putSparseParcelableArray("savedViewState", savedViewState);

        String key = getClass().getName() + "$" + this.limit.getLabel();
        _out.putBundle(key, sectionData);
    }

    @Override
    public String getKey() {
        return limit.getLabel();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public View getView() {
        return container;
    }

    public void disableAlertDefaultAmount() {
        alertDefaultAmountEnabled = false;
    }

    public void showDescription() {
        descriptionVisible = true;
    }

    public void setAlertTextId(int alertTextId) {
        this.alertTextId = alertTextId;
    }

    public void setBlockTextId(int blockTextId) {
        this.blockTextId = blockTextId;
    }

    @Override
    public void setListener(SectionListener _listener) {
        this.listener = _listener;
    }

    @Override
    public void createView(ViewGroup rootView, Fragment fragment) {
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        // Inflated with attachToRoot false and then added explicitly, so the cast receives the
        // section's own root layout rather than rootView.
        container = (SupportLinearLayout) inflater.inflate(
                R.layout.card_control_single_amount_section, rootView, false);
        rootView.addView(container);

        // Hierarchy state is carried by hand: saveHierarchyState runs in saveState and
        // restoreHierarchyState runs at the end of this method.
        container.disableStateSaving();

        // find views
        titleView = container.findViewById(R.id.section_title);
        toggle = container.findViewById(R.id.section_toggle);
        innerView = container.findViewById(R.id.section_inner);
        descriptionView = container.findViewById(R.id.section_description);
        errorView = container.findViewById(R.id.section_error);
        alertCaption = container.findViewById(R.id.section_alert_caption);
        alertError = container.findViewById(R.id.section_alert_error);
        alertEdit = container.findViewById(R.id.section_alert_edit);
        blockCaption = container.findViewById(R.id.section_block_caption);
        blockError = container.findViewById(R.id.section_block_error);
        blockEdit = container.findViewById(R.id.section_block_edit);

        // setup fields
        titleView.setText(title);
        // The initial toggle state comes from the model. A later flip re-runs updateVisibility
        // before notifying the listener, so the host is told after the layout has changed.
        toggle.setChecked(limit.isActive());
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean newValue) {
                updateVisibility();
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });
        descriptionView.setText(description);
        errorView.setVisibility(View.GONE);
        alertCaption.setText(alertTextId);
        alertEdit.setCurrency(card.getCurrency());
        // Both fields take the stored amount, the limit's shared minimum and maximum, and a
        // default amount.
        alertEdit.setAmount(limit.getAlertValue());
        alertEdit.setMinAmount(limit.getMinimumValue());
        alertEdit.setMaxAmount(limit.getMaximumValue());
        alertEdit.setDefaultAmountEnabled(alertDefaultAmountEnabled);
        alertEdit.setDefaultAmount(alertLimit);
        alertEdit.setErrorListener(new AmountEditText.ErrorListener() {
            @Override
            public void onErrorChanged(final String newError) {
                if (alertError != null) {
                    alertError.setText(newError);
                    // The error label appears only when the alert field itself is visible and the
                    // error text is non-empty, so a hidden field never shows an error.
                    alertError.setVisibility(((alertEdit.getVisibility() == View.VISIBLE)
                            && !TextUtils.isEmpty(newError)) ? View.VISIBLE : View.GONE);
                }
            }
        });
        alertEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence _s, final int _start, final int _count, final int _after) {
                // ignore
            }

            @Override
            public void onTextChanged(final CharSequence _s, final int _start, final int _before, final int _count) {
                // A non-zero _before or _count means characters were really removed or inserted.
                // Any such edit hides the section-wide "no limits set" error until validate runs
                // again.
                if (errorView != null && (_before != 0 || _count != 0)) {
                    errorView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(final Editable _s) {
                // Every completed text change notifies the host, whatever the new value.
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });
        blockCaption.setText(blockTextId);
        blockEdit.setCurrency(card.getCurrency());
        blockEdit.setAmount(limit.getBlockValue());
        blockEdit.setMinAmount(limit.getMinimumValue());
        blockEdit.setMaxAmount(limit.getMaximumValue());
        blockEdit.setDefaultAmountEnabled(true);
        blockEdit.setDefaultAmount(blockLimit);
        blockEdit.setErrorListener(new AmountEditText.ErrorListener() {
            @Override
            public void onErrorChanged(final String newError) {
                if (blockError != null) {
                    blockError.setText(newError);
                    blockError.setVisibility(((blockEdit.getVisibility() == View.VISIBLE)
                            && !TextUtils.isEmpty(newError)) ? View.VISIBLE : View.GONE);
                }
            }
        });
        // Same wiring as the alert field, so an edit in either field clears the shared errorView.
        blockEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence _s, final int _start, final int _count, final int _after) {
                // ignore
            }

            @Override
            public void onTextChanged(final CharSequence _s, final int _start, final int _before, final int _count) {
                if (errorView != null && (_before != 0 || _count != 0)) {
                    errorView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(final Editable _s) {
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });

        // Must run after every view has been found, since it touches all of them.
        updateVisibility();

        // restore view state
        if (savedViewState != null) {
            // Restored last, after listeners and model values are set, so saved field contents
            // override the model values. The snapshot is then dropped so it is applied only once.
            container.restoreHierarchyState(savedViewState);
            savedViewState = null;
        }
    }

    @Override
    public void releaseViews() {
        // Drops every view reference. The registered callbacks null-check errorView, alertError
        // and blockError, so they do nothing once these are cleared.
        container = null;
        titleView = null;
        toggle = null;
        innerView = null;
        descriptionView = null;
        errorView = null;
        alertCaption = null;
        alertEdit = null;
        alertError = null;
        blockCaption = null;
        blockEdit = null;
        blockError = null;
    }

    /**
     * Returns true only when each visible amount field is valid and the section error is hidden. A
     * field set to GONE by updateVisibility is not checked, so an inactive section with bad text
     * still passes.
     */
    @Override
    public boolean validate() {
        // Both fields are validated first so their own error state is current before isValid is
        // read below.
        alertEdit.validateInput();
        blockEdit.validateInput();

        // make sure either alert or block are set up if the limit is active
        if (toggle.isChecked() && (alertEdit.getAmount() == null) && (blockEdit.getAmount() == null)) {
            // Reached when the limit is switched on but both amounts are null. The error shows, so
            // validate returns false.
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(R.string.err_no_limits_set);
        } else {
            errorView.setVisibility(View.GONE);
        }

        // validate elements
        return ((alertEdit.getVisibility() == View.GONE) || alertEdit.isValid())
                && ((blockEdit.getVisibility() == View.GONE) || blockEdit.isValid())
                && (errorView.getVisibility() == View.GONE);
    }

    @Override
    public boolean isChanged() {
        // Any change of the toggle counts as a change, whatever the amounts are.
        if (toggle.isChecked() != limit.isActive()) {
            return true;
        }

        if (toggle.isChecked()) {
            // Stored amounts are cut to whole units with ROUND_DOWN before comparing with the
            // field amounts. For example, a stored 500.75 is compared as 500.
            BigDecimal alertLimitScaled = (limit.getAlertValue() != null)
                    ? limit.getAlertValue().setScale(0, BigDecimal.ROUND_DOWN) : null;
            BigDecimal blockLimitScaled = (limit.getBlockValue() != null)
                    ? limit.getBlockValue().setScale(0, BigDecimal.ROUND_DOWN) : null;
            return !ObjectUtils.equalsNullSafe(alertLimitScaled, alertEdit.getAmount())
                    || !ObjectUtils.equalsNullSafe(blockLimitScaled, blockEdit.getAmount());
        }

        // When the toggle is off now and was off before, amount edits are ignored.
        return false;
    }

    /**
     * Writes the live view values into the ValueLimit object handed to the constructor, so anyone
     * holding that same object sees the result.
     */
    @Override
    public void applyChanges() {
        limit.setActive(toggle.isChecked());
        if (limit.isActive()) {
            limit.setAlertValue(alertEdit.getAmount());
            limit.setBlockValue(blockEdit.getAmount());
        } else {
            // Switching off clears both stored amounts and empties the fields.
            limit.setAlertValue(null);
            limit.setBlockValue(null);
            alertEdit.setAmount(null);
            blockEdit.setAmount(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no activities or dialogs
    }

    @Override
    public void destroy() {
        releaseViews();
        listener = null;
    }

    /**
     * Recomputes the visibility of every part from the toggle and the limit's offer flags. For
     * example, with the toggle off and showDescription called, the description and inner container
     * show while captions, fields and errors are hidden. With the toggle off and no description,
     * the inner container is hidden too.
     */
    private void updateVisibility() {
        boolean active = toggle.isChecked();
        descriptionView.setVisibility((!active && descriptionVisible) ? View.VISIBLE : View.GONE);
        // Any section error is cleared whenever the layout is recomputed.
        errorView.setVisibility(View.GONE);
        innerView.setVisibility((active || descriptionView.getVisibility() == View.VISIBLE)
                ? View.VISIBLE : View.GONE);
        alertCaption.setVisibility((active && limit.isAlertOffered()) ? View.VISIBLE : View.GONE);
        alertEdit.setVisibility((active && limit.isAlertOffered()) ? View.VISIBLE : View.GONE);
        // An error label shows only if its field is shown and that field currently reports itself
        // invalid.
        alertError.setVisibility((active && limit.isAlertOffered() && !alertEdit.isValid())
                ? View.VISIBLE : View.GONE);
        blockCaption.setVisibility((active && limit.isBlockOffered()) ? View.VISIBLE : View.GONE);
        blockEdit.setVisibility((active && limit.isBlockOffered()) ? View.VISIBLE : View.GONE);
        blockError.setVisibility((active && limit.isBlockOffered() && !blockEdit.isValid())
                ? View.VISIBLE : View.GONE);
    }
}
