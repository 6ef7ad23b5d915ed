/*
 * Drives the card controls screen end to end: each test signs in, goes from the dashboard through
 * the first real card's details to its controls, edits rule sections and checks both the screen
 * and the rule set the test server holds for that card. section and sectionTitled climb from a
 * title view up to the direct child of the purchase or budget container. Later findViewById calls
 * therefore stay inside one section's card, though sections share field ids. message reads the
 * latest alert dialog, and every test uses it to see the outcome of save, help and leave prompts.
 */
package com.sylatix.incgenhosted.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylatix.incgenhosted.mobile.widget.TimeOfDayRangeSeekBar;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Card controls from a real card's details: the rule set loads into the purchase and budget
 * pages, edits are saved to the server and show again when the screen is opened anew.
 */
public class CardControlsTest extends AppTestBase {

    /** Signs in, opens the first real card on the dashboard, then its controls. */
    private static CardControlsActivity openControls() throws Exception {
        DashboardActivity dashboard = signIn();
        ((ViewGroup) dashboard.findViewById(android.R.id.list)).getChildAt(0).performClick();
        // Every screen step here runs as click, settle, then wait, and openControlsFromDetails
        // continues the same pattern from the details screen.
        AppHost.settle();
        return openControlsFromDetails();
    }

    /**
     * Kept apart from openControls so a test that is back on the card details screen after leaving
     * the controls can reopen them without signing in again.
     */
    private static CardControlsActivity openControlsFromDetails() {
        AppHost.waitForScreen(RealCardDetailActivity.class).findViewById(R.id.controls_link).performClick();
        AppHost.settle();
        return AppHost.waitForScreen(CardControlsActivity.class);
    }

    /** The section card whose title reads the string. */
    static View section(Activity activity, int titleRes) {
        // Resolves the string resource against the activity, so the match is on the text shown in
        // the current locale.
        return sectionTitled(activity, activity.getString(titleRes));
    }

    /**
     * Returns the section card that holds the titled view: the ancestor whose parent is the
     * purchase_controls or budget_controls container. The title must be found and must sit
     * somewhere below one of those two containers, because the walk has no other stop.
     */
    static View sectionTitled(Activity activity, String title) {
        View found = findTitle(activity.getWindow().getDecorView(), title);
        // Stops only when the parent is a ViewGroup whose id is one of the two page containers. A
        // title nested in several layouts inside its section is climbed through one level at a
        // time.
        while (!(found.getParent() instanceof ViewGroup) || !(((View) found.getParent()).getId() == R.id.purchase_controls
                || ((View) found.getParent()).getId() == R.id.budget_controls)) {
            found = (View) found.getParent();
        }
        return found;
    }

    /**
     * Depth-first search in child order, so if two section titles read the same text, the first in
     * layout order wins. A match needs the section_title id as well as equal text, so other text
     * views with the same words are passed over.
     */
    private static View findTitle(View view, String title) {
        // contentEquals compares the CharSequence the TextView holds with the string, so styled
        // text still matches its plain characters.
        if (view.getId() == R.id.section_title && title.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTitle(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no title in this subtree matched; the loop above then moves on to the next
        // sibling.
        return null;
    }

    /**
     * Casts without checking, so the id must name an EditText inside the given section. Because
     * the lookup starts from the section, a shared id such as section_alert_edit resolves to that
     * section's own field.
     */
    static EditText edit(View section, int id) {
        return (EditText) section.findViewById(id);
    }

    /** Drags the start thumb of a day's range from its place to the given fraction of the bar. */
    private static void dragStart(TimeOfDayRangeSeekBar bar, float to) {
        // Both touch points sit on the bar's vertical middle. The start x comes only from the hour
        // in getStartTime, taken as a linear share of 24 hours across the width: for a 480 px bar
        // starting at 07:xx, from = 480 * 7 / 24 = 140.
        float y = bar.getHeight() / 2f;
        float from = bar.getWidth() * (Integer.parseInt(bar.getStartTime().substring(0, 2)) / 24f);
        // All three events share one down time t, with event times 50 ms apart, so the bar sees
        // one gesture of down, move, then up at the target x.
        long t = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * to, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * to, y, 0));
    }

    /** The text of the message dialog on top. */
    static String message() {
        // Null when no alert dialog has been recorded yet; otherwise the message of the latest
        // one, so each check must follow right after the action that raises its dialog.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void editSaveAndReopen() throws Exception {
        CardControlsActivity controls = openControls();
        View save = controls.findViewById(R.id.save_button);
        // The alias confirms that the controls belong to the first dashboard card. The save button
        // stays hidden until something is edited.
        assertEquals("Everyday card", ((TextView) controls.findViewById(R.id.card_alias_text)).getText().toString());
        assertFalse(save.isShown());

        // purchase page: switch internet purchases on with both amounts, change the large purchase alert
        View internet = section(controls, R.string.internet_phone_section);
        // The toggle is switched on before typing, because the saved rule is expected to be active
        // and to hold both amounts.
        internet.findViewById(R.id.section_toggle).performClick();
        // The empty alert field shows its example hint before any amount is typed.
        assertEquals("e.g. $500", edit(internet, R.id.section_alert_edit).getHint().toString());
        edit(internet, R.id.section_alert_edit).setText("120");
        edit(internet, R.id.section_block_edit).setText("400");
        // Large purchase gets no toggle click; only its alert amount changes, and the server later
        // holds it as 300.
        edit(section(controls, R.string.large_purchase_section), R.id.section_alert_edit).setText("300");
        // international: alert (not decline) on purchases outside the listed countries
        View intl = section(controls, R.string.international_purchase_section);
        ((Spinner) intl.findViewById(R.id.action_type_spinner)).setSelection(0);
        ((Spinner) intl.findViewById(R.id.international_purchase_where_spinner)).setSelection(1);
        // time of day: on, Pacific time, Monday from 09:00
        View time = section(controls, R.string.time_of_day_section);
        // The timezone spinner's index 3 is the entry that is saved as America/Los_Angeles and
        // reads back as Pacific Time after reopening.
        time.findViewById(R.id.section_toggle).performClick();
        ((Spinner) time.findViewById(R.id.time_of_day_timezone_spinner)).setSelection(3);
        // Settled before dragging, since dragStart works from the bar's current width and start
        // time.
        AppHost.settle();
        // Targets 9/24 of the width, the 09:00 mark. Bar 1's range then reads 09:00 - 22:00 and is
        // saved as the from time of the second entry in the timeOfDay entries.
        dragStart((TimeOfDayRangeSeekBar) time.findViewById(R.id.time_of_day_seek_bar_1), 9 / 24f);
        assertEquals("09:00 - 22:00", ((TextView) time.findViewById(R.id.time_of_day_time_1)).getText().toString());
        // budget page: total spend alert and the monthly dining decline budget
        ((ViewGroup) ((ViewGroup) controls.findViewById(R.id.controls_pager_tabs)).getChildAt(0)).getChildAt(1).performClick();
        // Clicking the second tab turns the pager to item 1, the budget page, whose sections sit
        // under budget_controls and are found the same way.
        AppHost.settle();
        assertEquals(1, ((ViewPager) controls.findViewById(R.id.controls_pager)).getCurrentItem());
        edit(section(controls, R.string.vcn_limit_section), R.id.section_alert_edit).setText("2500");
        // Found by its literal title text, which sectionTitled accepts directly.
        // monthly_block_edit is the monthly decline amount of that category.
        edit(sectionTitled(controls, "Dining"), R.id.monthly_block_edit).setText("650");
        AppHost.settle();
        // Any edit makes the save button appear; it was hidden when the screen opened.
        assertTrue(save.isShown());

        save.performClick();
        AppHost.settle();
        // A successful save is seen only through the dialog message matching controls_saved.
        assertEquals(controls.getString(R.string.controls_saved), message());

        // Reads back the rule set the server stored for card 1001. Each section maps to a named
        // object carrying active, alertValue and blockValue.
        JsonObject rules = server.getRuleSet("u1001", 1001);
        JsonObject saved = rules.getAsJsonObject("internetOrPhonePurchase");
        assertTrue(saved.get("active").getAsBoolean());
        assertEquals(120, saved.get("alertValue").getAsInt());
        assertEquals(400, saved.get("blockValue").getAsInt());
        assertEquals(300, rules.getAsJsonObject("largePurchase").get("alertValue").getAsInt());
        // Action spinner position 0 is saved as alert and where-spinner position 1 as blacklist.
        // The five selected countries come from the loaded rules untouched.
        JsonObject intlRule = rules.getAsJsonObject("internationalPurchase");
        assertEquals("alert", intlRule.get("alertOrBlock").getAsString());
        assertEquals("blacklist", intlRule.get("countriesListType").getAsString());
        assertEquals(5, intlRule.getAsJsonArray("selectedCountries").size());
        JsonObject timeRule = rules.getAsJsonObject("timeOfDay");
        assertTrue(timeRule.get("active").getAsBoolean());
        assertEquals("America/Los_Angeles", timeRule.get("timeZoneId").getAsString());
        // Index 1 of entries is the day that seek bar 1 controls.
        assertEquals("09:00", timeRule.getAsJsonArray("entries").get(1).getAsJsonObject().get("from").getAsString());
        assertEquals(2500, rules.getAsJsonObject("totalSpend").get("alertValue").getAsInt());
        // Scans the budget list for the entry that is both Dining and period M. The last such
        // entry wins, and if none matches, dining stays null.
        JsonObject dining = null;
        for (com.google.gson.JsonElement e : rules.getAsJsonObject("budgetSpendCat").getAsJsonArray("list")) {
            JsonObject b = e.getAsJsonObject();
            if ("Dining".equals(b.get("categoryName").getAsString()) && "M".equals(b.get("timePeriod").getAsString())) {
                dining = b;
            }
        }
        assertEquals(650, dining.get("blockValue").getAsInt());

        // nothing is left unsaved, so Back leaves at once; opening the controls again shows the saved rules
        AppHost.pressBack();
        // After a save, Back leaves with no prompt and returns to the card details. The controls
        // are reopened from there, so every view is looked up again in the new activity.
        controls = openControlsFromDetails();
        internet = section(controls, R.string.internet_phone_section);
        assertTrue(((Checkable) internet.findViewById(R.id.section_toggle)).isChecked());
        assertEquals("120", edit(internet, R.id.section_alert_edit).getText().toString());
        assertEquals("400", edit(internet, R.id.section_block_edit).getText().toString());
        intl = section(controls, R.string.international_purchase_section);
        // Where-spinner position 1 again, matching the saved blacklist.
        assertEquals(1, ((Spinner) intl.findViewById(R.id.international_purchase_where_spinner)).getSelectedItemPosition());
        time = section(controls, R.string.time_of_day_section);
        assertEquals("Pacific Time", ((Spinner) time.findViewById(R.id.time_of_day_timezone_spinner)).getSelectedItem().toString());
        assertEquals("09:00 - 22:00", ((TextView) time.findViewById(R.id.time_of_day_time_1)).getText().toString());
        assertEquals("650", edit(sectionTitled(controls, "Dining"), R.id.monthly_block_edit).getText().toString());
        // Freshly loaded rules leave nothing to save, so the button is hidden again.
        assertFalse(controls.findViewById(R.id.save_button).isShown());
    }

    @Test
    public void amountsOutOfRuleAreRefusedAndSaveWaits() throws Exception {
        CardControlsActivity controls = openControls();
        View atm = section(controls, R.string.atm_section);
        TextView alertError = (TextView) atm.findViewById(R.id.section_alert_error);
        TextView blockError = (TextView) atm.findViewById(R.id.section_block_error);
        // ATM amounts are checked as they are typed: 10 is below the 20.00 minimum and shows the
        // alert error at once.
        edit(atm, R.id.section_alert_edit).setText("10");
        assertTrue(alertError.isShown());
        assertEquals("Enter at least $20.00", alertError.getText().toString());
        // 6000 is above the 5,000.00 maximum; the block field has its own error view.
        edit(atm, R.id.section_block_edit).setText("6000");
        assertEquals("Enter no more than $5,000.00", blockError.getText().toString());
        // A fractional amount is refused as well, with the error showing the whole-dollar example
        // instead of a limit.
        edit(atm, R.id.section_alert_edit).setText("350.5");
        assertEquals("e.g. $350", alertError.getText().toString());
        View internet = section(controls, R.string.internet_phone_section);
        // Internet purchases are switched on with no amounts, which only the check run at save
        // time reports.
        internet.findViewById(R.id.section_toggle).performClick();

        // Save with errors is refused. The dialog asks for fixes, the empty internet section gets
        // err_no_limits_set, and the server's ATM alert keeps its earlier 300.
        controls.findViewById(R.id.save_button).performClick();
        AppHost.settle();
        assertEquals(controls.getString(R.string.fix_errors_before_saving), message());
        assertEquals(controls.getString(R.string.err_no_limits_set),
                ((TextView) internet.findViewById(R.id.section_error)).getText().toString());
        assertEquals(300, server.getRuleSet("u1001", 1001).getAsJsonObject("atmPurchase").get("alertValue").getAsInt());

        // Whole amounts within range clear both ATM errors, and one internet amount is enough to
        // pass the no-limits check.
        edit(atm, R.id.section_alert_edit).setText("350");
        edit(atm, R.id.section_block_edit).setText("900");
        edit(internet, R.id.section_alert_edit).setText("100");
        assertFalse(alertError.isShown());
        assertFalse(blockError.isShown());
        controls.findViewById(R.id.save_button).performClick();
        AppHost.settle();
        assertEquals(controls.getString(R.string.controls_saved), message());
        JsonObject rules = server.getRuleSet("u1001", 1001);
        assertEquals(350, rules.getAsJsonObject("atmPurchase").get("alertValue").getAsInt());
        assertEquals(900, rules.getAsJsonObject("atmPurchase").get("blockValue").getAsInt());
        assertEquals(100, rules.getAsJsonObject("internetOrPhonePurchase").get("alertValue").getAsInt());
    }

    @Test
    public void leavingWithChangesAsksHelpAndRefresh() throws Exception {
        CardControlsActivity controls = openControls();
        // Refresh rebuilds this field, so it is fetched again after the refresh below.
        EditText largeAlert = edit(section(controls, R.string.large_purchase_section), R.id.section_alert_edit);

        // help lists the sections of the page shown
        Shadows.shadowOf(controls).clickMenuItem(R.id.menu_item_help);
        // Help covers only the page shown: the purchase page's ATM title and description are in
        // the message, and the budget page's vcn limit title is not.
        AppHost.settle();
        assertTrue(message().contains(controls.getString(R.string.atm_section)));
        assertTrue(message().contains(controls.getString(R.string.atm_description)));
        assertFalse(message().contains(controls.getString(R.string.vcn_limit_section)));

        // refresh reloads the rule set from the server over an unsaved edit
        largeAlert.setText("275");
        // The unsaved 275 set just before lets the refresh be seen replacing it with the server's
        // 250.
        Shadows.shadowOf(controls).clickMenuItem(R.id.menu_item_refresh);
        AppHost.settle();
        // Looked up anew, because the reference taken before the refresh is not relied on to show
        // the reloaded value.
        largeAlert = edit(section(controls, R.string.large_purchase_section), R.id.section_alert_edit);
        assertEquals("250", largeAlert.getText().toString());
        // A reload leaves nothing unsaved, so the save button hides.
        assertFalse(controls.findViewById(R.id.save_button).isShown());

        // Back with an unsaved edit asks; discarding leaves without saving
        largeAlert.setText("275");
        AppHost.pressBack();
        // Back with an unsaved change stays on the controls and asks controls_save_or_continue.
        assertEquals(controls.getString(R.string.controls_save_or_continue), message());
        assertTrue(AppHost.top() instanceof CardControlsActivity);
        // The negative button discards the change: the screen is left and the server keeps 250.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertEquals(250, server.getRuleSet("u1001", 1001).getAsJsonObject("largePurchase").get("alertValue").getAsInt());

        // again, and this time save
        controls = openControlsFromDetails();
        // The discard returned to the card details, so the controls are reopened from there with
        // the same unsaved edit.
        edit(section(controls, R.string.large_purchase_section), R.id.section_alert_edit).setText("275");
        AppHost.pressBack();
        // The positive button saves before leaving, shown by the controls_saved message and 275 on
        // the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(controls.getString(R.string.controls_saved), message());
        assertEquals(275, server.getRuleSet("u1001", 1001).getAsJsonObject("largePurchase").get("alertValue").getAsInt());
    }
}
