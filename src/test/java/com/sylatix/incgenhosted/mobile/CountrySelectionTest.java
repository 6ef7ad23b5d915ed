/*
 * Walks the country picker reached from the international purchase section of the first real
 * card's controls. The test checks the dialogs for an empty and an unknown name, adds a country
 * through the completion drop-down, and deletes two checked rows from the contextual action bar.
 * Done returns to the same controls screen, whose country list then holds the picker's result, and
 * saving sends the countries in that order. labels and withText are view-tree helpers that read
 * list rows and find a shown text such as the Delete action.
 */
package com.sylatix.incgenhosted.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The country picker from the international purchases section: add by typing with completion,
 * messages for empty and unknown names, delete through the contextual action bar, and Done
 * hands the list back to the controls screen, which saves it.
 */
public class CountrySelectionTest extends AppTestBase {

    /**
     * Takes every direct child of the list to be a TextView and reads only the children currently
     * laid out.
     */
    private static List<String> labels(ViewGroup list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return out;
    }

    /**
     * Depth-first; a match must also be shown, so hidden views carrying the same text are passed
     * over.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickCountriesAndSave() throws Exception {
        DashboardActivity dashboard = signIn();
        ((ViewGroup) dashboard.findViewById(android.R.id.list)).getChildAt(0).performClick();
        AppHost.settle();
        AppHost.waitForScreen(RealCardDetailActivity.class).findViewById(R.id.controls_link).performClick();
        AppHost.settle();
        CardControlsActivity controls = AppHost.waitForScreen(CardControlsActivity.class);
        View intl = CardControlsTest.section(controls, R.string.international_purchase_section);
        // Clicking the section's country list opens the picker with the five countries from the
        // rule set.
        intl.findViewById(android.R.id.list).performClick();
        AppHost.settle();

        CountrySelectionActivity picker = AppHost.waitForScreen(CountrySelectionActivity.class);
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        assertEquals("United States", list.getAdapter().getItem(0).toString());
        assertEquals(5, list.getAdapter().getCount());
        AutoCompleteTextView input = (AutoCompleteTextView) picker.findViewById(R.id.country_add_edit);
        View add = picker.findViewById(R.id.country_add_button);

        // Add with an empty box reports empty_country_name; a name that is not a known country
        // reports invalid_country_name.
        add.performClick();
        AppHost.settle();
        assertEquals(picker.getString(R.string.empty_country_name), CardControlsTest.message());
        input.setText("Atlantis");
        add.performClick();
        AppHost.settle();
        assertEquals(picker.getString(R.string.invalid_country_name), CardControlsTest.message());

        // typing part of a name offers the matching countries; pick one and add it
        input.setText("");
        // The box is cleared and focused before typing, and waitFor allows 300 for the filter to
        // narrow the suggestions to the one match for exi.
        input.requestFocus();
        input.setText("exi");
        AppHost.waitFor(() -> input.getAdapter().getCount() == 1, 300);
        assertEquals("Mexico", input.getAdapter().getItem(0).toString());
        input.showDropDown();
        // Picking the drop-down item fills the box, and Add then makes six rows and clears the
        // box.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        assertEquals("Mexico", input.getText().toString());
        add.performClick();
        AppHost.settle();
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("", input.getText().toString());

        // check two rows and delete them from the contextual action bar
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(2), 2, 2);
        AppHost.settle();
        // Delete is found by its shown text in the window, where the contextual action bar places
        // it.
        withText(picker.getWindow().getDecorView(), picker.getString(R.string.delete)).performClick();
        AppHost.settle();
        assertEquals(4, list.getAdapter().getCount());

        Shadows.shadowOf(picker).clickMenuItem(R.id.menu_item_done);
        AppHost.settle();
        // Done closes the picker and returns to the same controls activity instance, not a new
        // one.
        assertTrue(AppHost.top() == controls);
        assertEquals(Arrays.asList("United States", "Germany", "Mexico", "United Kingdom"),
                labels((ViewGroup) intl.findViewById(android.R.id.list)));
        controls.findViewById(R.id.save_button).performClick();
        AppHost.settle();
        // The saved list holds code strings, one per label, in the same order as the four labels
        // checked above.
        assertEquals("[\"840\",\"276\",\"484\",\"826\"]", server.getRuleSet("u1001", 1001)
                .getAsJsonObject("internationalPurchase").getAsJsonArray("selectedCountries").toString());
    }
}
