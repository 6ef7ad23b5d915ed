/*
 * Fills a list row from one VirtualCard, reusing views through a ViewHolder stored as a view tag.
 * When a row is first inflated, the date and alert columns get fixed minimum widths measured from
 * sample texts, so these columns line up from row to row. Status styling and the valid-until date
 * depend on whether the card is active, expired or neither. Tapping a row opens the card's detail
 * screen; when alerts are shown, tapping them opens the alerts screen.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylatix.incgenhosted.mobile.model.VirtualCard;
import com.sylatix.incmobile.common.util.DisplayUtils;

import java.text.DateFormat;
import java.util.Calendar;

public final class VirtCardRowBinder {
  private final Fragment fragment;
  private final LayoutInflater inflater;
  private final String longestDateText;
  private final String longestAlertsText;
  /**
   * Set only by the constructor; when false, every row hides its alert column.
   */
  private boolean showAlerts;

  private final Context context;

  private final DateFormat dateFormat;

  public VirtCardRowBinder(final Fragment forFragment, final LayoutInflater forInflater, final boolean forShowAlerts) {
    fragment = forFragment;
    inflater = forInflater;
    showAlerts = forShowAlerts;
    context = fragment.getActivity().getApplicationContext();
    dateFormat = android.text.format.DateFormat.getDateFormat(context);

    // Calendar months count from zero, so this is 29 December 2000: day and month both have two
    // digits, which makes a wide sample for the column.
    final Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.DATE, 29);
    calendar.set(Calendar.MONTH, 11);
    calendar.set(Calendar.YEAR, 2000);
    longestDateText = dateFormat.format(calendar.getTime());
    // The alert text for 88 alerts serves as the wide sample for the alert column.
    longestAlertsText = context.getResources().getQuantityString(R.plurals.num_alerts, 88, 88);
  }

  private static final class ViewHolder {
    private TextView title;
    private TextView alias;
    private TextView status;
    private TextView validUntil;
    private TextView alerts;
  }

  public View bindView(final View convertView, final ViewGroup parent, final VirtualCard item) {
    View ret = convertView;
    final ViewHolder holder;
    if (ret == null) {
      ret = inflater.inflate(R.layout.virtcard_row, parent, false);
      holder = new ViewHolder();
      holder.title = (TextView) ret.findViewById(R.id.virtcard_text);
      holder.alias = (TextView) ret.findViewById(R.id.card_alias_text);
      holder.status = (TextView) ret.findViewById(R.id.status_text);
      holder.validUntil = (TextView) ret.findViewById(R.id.valid_until_text);
      holder.alerts = (TextView) ret.findViewById(R.id.alerts_text);
      // Minimum width is text width plus both paddings, the drawable padding and 20dp; for example
      // 100px of text, 8px paddings, 4px drawable padding and 40px for 20dp give 160px.
      int minWidth = (int) holder.validUntil.getPaint().measureText(longestDateText);
      minWidth += holder.validUntil.getPaddingLeft() + DisplayUtils.dpToPx(fragment.getActivity(), 20)
          + holder.validUntil.getCompoundDrawablePadding() + holder.validUntil.getPaddingRight();
      holder.validUntil.setMinWidth(minWidth);
      minWidth = (int) holder.alerts.getPaint().measureText(longestAlertsText);
      minWidth += holder.alerts.getPaddingLeft() + DisplayUtils.dpToPx(fragment.getActivity(), 20)
          + holder.alerts.getCompoundDrawablePadding() + holder.alerts.getPaddingRight();
      holder.alerts.setMinWidth(minWidth);
      // The holder is kept under the view_buddy tag; any recycled view passed in must have been
      // made by this binder, or the cast finds no holder.
      ret.setTag(R.id.view_buddy, holder);
    } else {
      holder = (ViewHolder) ret.getTag(R.id.view_buddy);
    }

    // The ids are captured for the click listeners, which are set again on every bind so a
    // recycled row opens the right card.
    final long cpnId = item.getCpnId();
    final long realCardId = item.getParentCpnId();

    holder.title.setText(item.getLastFour());
    holder.alias.setText(item.getAlias());
    // Active cards get bold blue status and the active clock icon; expired cards get grey status
    // and the expired clock; any other state hides the date.
    if (item.isActive()) {
      holder.status.setText(item.getStatusText());
      holder.status.setTextColor(context.getResources().getColor(R.color.blueish));
      holder.status.setTypeface(null, Typeface.BOLD);
      if (item.getValidUntil() != null) {
        holder.validUntil.setText(dateFormat.format(item.getValidUntil().toDate()));
        holder.validUntil.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_clock_active, 0, 0, 0);
        holder.validUntil.setVisibility(View.VISIBLE);
      } else {
        holder.validUntil.setVisibility(View.GONE);
      }
    } else if (item.isExpired()) {
      holder.status.setText(item.getStatusText());
      holder.status.setTextColor(context.getResources().getColor(R.color.mid_grey));
      holder.status.setTypeface(null, Typeface.NORMAL);
      if (item.getValidUntil() != null) {
        holder.validUntil.setText(dateFormat.format(item.getValidUntil().toDate()));
        holder.validUntil.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_clock_expired, 0, 0, 0);
        holder.validUntil.setVisibility(View.VISIBLE);
      } else {
        holder.validUntil.setVisibility(View.GONE);
      }
    } else {
      holder.status.setText(item.getStatusText());
      holder.status.setTextColor(context.getResources().getColor(R.color.mid_grey));
      holder.status.setTypeface(null, Typeface.NORMAL);
      holder.validUntil.setVisibility(View.GONE);
    }

    ret.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Opens the detail screen with isNewCard false, so the detail screen uses its plain
        // analytics state name.
        final Intent intent = VirtCardDetailActivity.createIntent(context, cpnId, realCardId, false);
        fragment.startActivity(intent);
      }
    });

    if (!showAlerts) {
      holder.alerts.setVisibility(View.GONE);
    } else {
      holder.alerts.setVisibility(View.VISIBLE);
      // The plural resource fills in the count, and the unread icon is used when any alert is
      // unread.
      final int numAlerts = item.getUnreadAlerts();
      holder.alerts.setText(context.getResources().getQuantityString(R.plurals.num_alerts, numAlerts, numAlerts));
      if (numAlerts > 0) {
        holder.alerts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_alert_unread, 0, 0, 0);
      } else {
        holder.alerts.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_alert_read, 0, 0, 0);
      }
      holder.alerts.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          final Intent intent = AlertsActivity.createIntent(context, cpnId, realCardId);
          fragment.startActivity(intent);
        }
      });
    }

    return ret;
  }
}
