/*
 * Drives the virtual card screens through the running app and checks each job twice: in the views
 * of the activity on top and in the records that server holds for USER. The helpers all read
 * AppHost.top() at the moment they are called, so a test must let the app settle before reading a
 * screen it has just opened; click, message and answer settle for it. Dialogs are found by their
 * fragment tags, and message and answer also close them, leaving the screen beneath on top for the
 * next step. Several tests change server records directly, so only a real reload by the app can
 * show the new value.
 */
package com.sylatix.incgenhosted.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylatix.incgenhosted.mobile.model.CardAccount;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;

/**
 * The virtual card jobs from sign-in: details, create, edit (with the unsaved-changes prompt) and
 * cancel, each checked on screen and in what the server stand-in holds afterwards.
 */
public class VirtualCardTest extends AppTestBase {
    /**
     * The user whose records the tests read back from server, e.g. virtual card 2001.
     */
    private static final String USER = "u1001";

    /** The view of a dashboard section. */
    private static View section(Class<? extends Fragment> section) {
        // Takes the first fragment of the top activity that is an instance of the given class, so
        // the top screen has to be a FragmentActivity; a missing section fails with a message
        // naming the section and the screen instead of a NullPointerException.
        for (Fragment f : ((FragmentActivity) AppHost.top()).getSupportFragmentManager().getFragments()) {
            if (section.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + section.getSimpleName() + " on " + AppHost.top());
    }

    /** The rows of a dashboard section (position 0 of the virtual cards section is the add row). */
    private static ViewGroup rows(Class<? extends Fragment> section) {
        // Tests read rows with getChildAt, which counts the rows laid out on screen rather than
        // adapter positions.
        return (ViewGroup) section(section).findViewById(android.R.id.list);
    }

    /** The dashboard's virtual cards title and the alias and status of its first card. */
    private static String dashboardVirtualCards() {
        // Child 1 skips the add row; the result reads like "My virtual cards (13): Online books,
        // Active".
        View row = rows(VirtCardListFragment.class).getChildAt(1);
        return ((TextView) section(VirtCardListFragment.class).findViewById(R.id.title_text)).getText() + ": "
                + ((TextView) row.findViewById(R.id.card_alias_text)).getText() + ", "
                + ((TextView) row.findViewById(R.id.status_text)).getText();
    }

    private static View view(int id) {
        return AppHost.top().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static void click(int id) {
        view(id).performClick();
        AppHost.settle();
    }

    private static AlertDialog dialog(String tag) {
        DialogFragment f = (DialogFragment) ((FragmentActivity) AppHost.top()).getSupportFragmentManager()
                .findFragmentByTag(tag);
        // Gives null when no fragment has the tag, its dialog is not made yet or it is not
        // showing, which lets a test assert that a dialog has closed; message and answer expect a
        // showing dialog.
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : (AlertDialog) f.getDialog();
    }

    /** Reads and closes the app's message dialog. */
    private static String message() {
        AlertDialog d = dialog("BaseActivity$Message");
        // AlertDialog has no public getter for its message, so the text is read through the
        // Robolectric shadow before the positive button closes the dialog.
        String text = shadowOf(d).getMessage().toString();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        return text;
    }

    private static void answer(String tag, int button) {
        dialog(tag).getButton(button).performClick();
        AppHost.settle();
    }

    /** Opens the dashboard's newest virtual card, "Online shopping" (2001, of card 1001). */
    private static VirtCardDetailActivity openNewestVirtualCard() throws Exception {
        signIn();
        // Child 1 is the first card after the add row.
        rows(VirtCardListFragment.class).getChildAt(1).performClick();
        VirtCardDetailActivity details = AppHost.waitForScreen(VirtCardDetailActivity.class);
        // The extra settle lets work the details screen starts run before the test reads its
        // views.
        AppHost.settle();
        return details;
    }

    @Test
    public void detailsShowTheCardRefreshAndLeadToItsPurchasesAndAlerts() throws Exception {
        openNewestVirtualCard();

        // A visible details block and a hidden progress view show the load has finished before the
        // fields are read.
        assertEquals(View.VISIBLE, view(R.id.details).getVisibility());
        assertEquals(View.GONE, view(R.id.progress).getVisibility());
        assertTrue(((ImageView) view(R.id.full_card_image)).getDrawable() != null);
        assertEquals("Online shopping", text(R.id.card_alias_text));
        // The number is shown in four groups; joined with spaces they must give the full number.
        assertEquals("5412 7500 3000 1037", text(R.id.full_pan1_text) + " " + text(R.id.full_pan2_text) + " "
                + text(R.id.full_pan3_text) + " " + text(R.id.full_pan4_text));
        JsonObject card = server.virtualCardRecord(USER, 2001);
        // The expiry is compared with the record rather than a fixed text, so the check holds
        // whatever date the record carries.
        assertEquals(card.get("expirationDate").getAsString(), text(R.id.full_exp_date_text));
        assertEquals("100", text(R.id.full_cvc_code_text));
        assertEquals("$500.00", text(R.id.full_spending_limit_text));
        assertEquals("Active", text(R.id.status_text));
        assertEquals("Everyday card", text(R.id.realcard_name_text));

        click(R.id.copy_link);
        ClipboardManager clipboard = (ClipboardManager) AppHost.top().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the number without the spaces between the groups.
        assertEquals("5412750030001037", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("The card number was copied to the clipboard.", message());
        click(R.id.legal_link);
        assertTrue(message().startsWith("Virtual cards are issued by "));

        // refresh shows what the server holds now
        server.virtualCardRecord(USER, 2001).addProperty("alias", "Online books");
        Screens.pick(AppHost.top(), R.id.menu_item_refresh);
        assertEquals("Online books", text(R.id.card_alias_text));

        click(R.id.purchases_link);
        assertTrue(AppHost.top() instanceof PurchasesActivity);
        AppHost.pressBack();
        click(R.id.alerts_link);
        assertTrue(AppHost.top() instanceof AlertsActivity);
        AppHost.pressBack();
        // Each link's screen is left with Back, and this proves both returned to the details.
        assertTrue(AppHost.top() instanceof VirtCardDetailActivity);
    }

    @Test
    public void createFromRealCardDetailsOpensTheNewCardAndTheDashboardShowsIt() throws Exception {
        signIn();
        // Child 0 of the dashboard section is the real card the form then preselects, "Everyday
        // card", whose id 1001 the new card's record names as parent.
        rows(DashboardFragment.class).getChildAt(0).performClick();
        AppHost.waitForScreen(RealCardDetailActivity.class);
        click(R.id.add_virtcard_link);
        Activity form = AppHost.waitForScreen(NewVirtCardActivity.class);

        assertEquals("Everyday card", ((CardAccount) ((Spinner) view(R.id.cards_spinner)).getSelectedItem()).getAlias());
        EditText alias = (EditText) view(R.id.virt_card_alias_text);
        alias.setText("Trip <to> \"Rome\"; & more! and then some");
        // Characters such as < > " ; & ! are dropped and the text is cut to 25 characters: the
        // input becomes "Trip to Rome  more and then some", with two spaces where " & " stood, and
        // ends after "th".
        assertEquals("Trip to Rome  more and th", alias.getText().toString());
        alias.setText("Weekend trip");
        ((Spinner) view(R.id.valid_for_spinner)).setSelection(3);
        AppHost.settle();
        click(R.id.save_button);

        AppHost.waitForScreen(VirtCardDetailActivity.class);
        AppHost.settle();
        // The form must be gone, so that Back from the new card's details lands on the real card
        // details.
        assertTrue(form.isFinishing() || form.isDestroyed());
        // The user had 14 virtual cards before, so the new one is appended at index 14.
        JsonObject card = server.getVirtualCards(USER).get(14);
        assertEquals("Weekend trip", card.get("alias").getAsString());
        assertEquals(1001, card.get("parentCpnId").getAsLong());
        assertEquals(LocalDate.now(ZoneId.of("America/New_York")).plusMonths(1).toString(),
                card.get("validUntil").getAsString());
        JsonObject totalSpend = server.getRuleSet(USER, card.get("cpnId").getAsLong()).getAsJsonObject("totalSpend");
        assertFalse(totalSpend.get("active").getAsBoolean());
        // With no spending limit set the rule is inactive and holds 9999999999.99; toPlainString
        // keeps the text free of exponent notation whatever scale the parsed number has.
        assertEquals("9999999999.99", totalSpend.get("maximumValue").getAsBigDecimal().toPlainString());
        assertEquals("Weekend trip", text(R.id.card_alias_text));
        // The fourth number group shows the new card's last four digits.
        assertEquals(card.get("cardLastFour").getAsString(), text(R.id.full_pan4_text));
        assertEquals("Active", text(R.id.status_text));

        AppHost.pressBack();
        assertTrue(AppHost.top() instanceof RealCardDetailActivity);
        assertEquals("10 virtual cards", text(R.id.virtcards_link));
        AppHost.pressBack();
        assertTrue(AppHost.top() instanceof DashboardActivity);
        // The new card is first in the dashboard section and the title count is 14.
        assertEquals("My virtual cards (14): Weekend trip, Active", dashboardVirtualCards());
    }

    @Test
    public void createFromTheDashboardNeedsACardAndANameAndShowsTheServersRefusal() throws Exception {
        signIn();
        rows(VirtCardListFragment.class).getChildAt(0).performClick();
        AppHost.waitForScreen(NewVirtCardActivity.class);
        AppHost.settle();

        // Two cards offer virtual cards, so none is chosen for the user.
        Spinner cards = (Spinner) view(R.id.cards_spinner);
        // Until a card is chosen the alias stays disabled and save hidden; save also stays hidden
        // while the alias is blank, as the "   " case below shows.
        assertEquals(0, cards.getSelectedItemPosition());
        assertFalse(view(R.id.virt_card_alias_text).isEnabled());
        assertEquals(View.GONE, view(R.id.save_button).getVisibility());
        // Position 2 is the card whose id 1002 the new record names as parent.
        cards.setSelection(2);
        ((Spinner) view(R.id.valid_for_spinner)).setSelection(1);
        AppHost.settle();
        EditText alias = (EditText) view(R.id.virt_card_alias_text);
        assertTrue(alias.isEnabled());
        alias.setText("   ");
        assertEquals(View.GONE, view(R.id.save_button).getVisibility());

        alias.setText("Gym membership");
        AppHost.settle();
        click(R.id.save_button);
        // "Gym membership" is taken, so the server refuses: the form stays open with save shown
        // for another try, and server still has 14 cards.
        assertEquals("You already have a virtual card with this name.", message());
        assertTrue(AppHost.top() instanceof NewVirtCardActivity);
        assertEquals(View.VISIBLE, view(R.id.save_button).getVisibility());
        assertEquals(14, server.getVirtualCards(USER).size());

        alias.setText("Gym shoes");
        // The first child of controls is the total-spend section; clicking its toggle and entering
        // 300 gives an active rule with blockValue 300, shown as "$300.00".
        View totalSpend = ((ViewGroup) view(R.id.controls)).getChildAt(0);
        totalSpend.findViewById(R.id.section_toggle).performClick();
        ((EditText) totalSpend.findViewById(R.id.section_block_edit)).setText("300");
        click(R.id.save_button);
        AppHost.waitForScreen(VirtCardDetailActivity.class);
        AppHost.settle();
        JsonObject card = server.getVirtualCards(USER).get(14);
        assertEquals(1002, card.get("parentCpnId").getAsLong());
        JsonObject limit = server.getRuleSet(USER, card.get("cpnId").getAsLong()).getAsJsonObject("totalSpend");
        assertTrue(limit.get("active").getAsBoolean());
        assertEquals(300, limit.get("blockValue").getAsInt());
        assertEquals("$300.00", text(R.id.full_spending_limit_text));
    }

    @Test
    public void editSavesNameValidityAndControlsAndActivatesANewCard() throws Exception {
        openNewestVirtualCard();
        // Read before the edit, since validity position 2 extends the existing date: the saved
        // validUntil must be this one plus one week.
        String validUntil = server.virtualCardRecord(USER, 2001).get("validUntil").getAsString();
        click(R.id.edit_link);
        AppHost.waitForScreen(EditVirtCardActivity.class);
        AppHost.settle();

        EditText alias = (EditText) view(R.id.virt_card_alias_text);
        assertEquals("Online shopping", alias.getText().toString());
        alias.setText("Online books");
        ((Spinner) view(R.id.valid_for_spinner)).setSelection(2);
        ViewGroup totalSpend = (ViewGroup) ((ViewGroup) view(R.id.controls)).getChildAt(0);
        ((EditText) totalSpend.findViewById(R.id.section_block_edit)).setText("750");
        click(R.id.save_button);

        AppHost.waitForScreen(VirtCardDetailActivity.class);
        AppHost.settle();
        JsonObject card = server.virtualCardRecord(USER, 2001);
        assertEquals("Online books", card.get("alias").getAsString());
        assertEquals(LocalDate.parse(validUntil).plusWeeks(1).toString(), card.get("validUntil").getAsString());
        // After the save the record's status is "I" while the details show "Active".
        assertEquals("I", card.get("status").getAsString());
        assertEquals(750, server.getRuleSet(USER, 2001).getAsJsonObject("totalSpend").get("blockValue").getAsInt());
        assertEquals("Online books", text(R.id.card_alias_text));
        assertEquals("$750.00", text(R.id.full_spending_limit_text));
        assertEquals("Active", text(R.id.status_text));

        AppHost.pressBack();
        // The dashboard shows the new alias; its count is 13 here, against 14 after a create and
        // 12 after a cancel.
        assertEquals("My virtual cards (13): Online books, Active", dashboardVirtualCards());
    }

    @Test
    public void leavingEditAsksAboutUnsavedChangesAndLeavesAtOnceWhileLoading() throws Exception {
        openNewestVirtualCard();
        click(R.id.edit_link);
        AppHost.waitForScreen(EditVirtCardActivity.class);
        AppHost.settle();
        ((EditText) view(R.id.virt_card_alias_text)).setText("Changed my mind");
        // With an unsaved change, Back keeps the edit screen and asks first; the negative answer
        // leaves without saving, so the record keeps "Online shopping".
        AppHost.pressBack();
        assertTrue(AppHost.top() instanceof EditVirtCardActivity);
        answer("SaveOrContinue", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AppHost.top() instanceof VirtCardDetailActivity);
        assertEquals("Online shopping", server.virtualCardRecord(USER, 2001).get("alias").getAsString());

        click(R.id.edit_link);
        AppHost.waitForScreen(EditVirtCardActivity.class);
        AppHost.settle();
        ((EditText) view(R.id.virt_card_alias_text)).setText("Saved on the way out");
        AppHost.pressBack();
        // The positive answer saves the change, then leaves for the details.
        answer("SaveOrContinue", DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.top() instanceof VirtCardDetailActivity);
        assertEquals("Saved on the way out", server.virtualCardRecord(USER, 2001).get("alias").getAsString());

        // A refresh elsewhere on a slow network: back on the details, the edit screen has to load
        // the card, and back from it while it loads leaves at once.
        click(R.id.purchases_link);
        // While reads are held, the edit screen opened below still shows its progress view, and
        // Back from it must return to the details without waiting for the load.
        server.holdReads(true);
        shadowOf(AppHost.top()).clickMenuItem(R.id.menu_item_refresh);
        AppHost.top().onBackPressed();
        AppHost.waitFor(() -> AppHost.top() instanceof VirtCardDetailActivity, 0);
        view(R.id.edit_link).performClick();
        AppHost.waitFor(() -> AppHost.top() instanceof EditVirtCardActivity, 0);
        assertEquals(View.VISIBLE, view(R.id.progress).getVisibility());
        AppHost.top().onBackPressed();
        AppHost.waitFor(() -> AppHost.top() instanceof VirtCardDetailActivity, 0);
        // Releasing the reads and settling lets the held loads finish, after which the details
        // show the alias saved earlier.
        server.holdReads(false);
        AppHost.settle();
        assertEquals("Saved on the way out", text(R.id.card_alias_text));
    }

    @Test
    public void cancelAsksFirstThenTheServerCancelsTheCard() throws Exception {
        openNewestVirtualCard();

        click(R.id.cancel_link);
        answer("BaseActivity$Confirm", DialogInterface.BUTTON_NEGATIVE);
        // The negative answer leaves the card untouched, status "A" on server.
        assertEquals("A", server.virtualCardRecord(USER, 2001).get("status").getAsString());

        click(R.id.cancel_link);
        answer("BaseActivity$Confirm", DialogInterface.BUTTON_POSITIVE);
        assertEquals("D", server.virtualCardRecord(USER, 2001).get("status").getAsString());
        assertEquals("Cancelled", text(R.id.status_text));
        assertEquals(View.GONE, view(R.id.cancel_link).getVisibility());
        assertEquals(View.GONE, view(R.id.edit_link).getVisibility());
        assertNull(dialog("BaseActivity$Progress"));

        AppHost.pressBack();
        // The cancelled card stays first in the section while the title count drops to 12.
        assertEquals("My virtual cards (12): Online shopping, Cancelled", dashboardVirtualCards());
        section(VirtCardListFragment.class).findViewById(R.id.more_button).performClick();
        CardsActivity cards = AppHost.waitForScreen(CardsActivity.class);
        AppHost.settle();
        ListView list = ((ListFragment) cards.getSupportFragmentManager()
                .findFragmentByTag("VIRTCARDS")).getListView();
        // The first row is built from the adapter directly, so it is checked whether or not the
        // list has laid it out.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Online shopping Cancelled", ((TextView) first.findViewById(R.id.card_alias_text)).getText() + " "
                + ((TextView) first.findViewById(R.id.status_text)).getText());
    }
}
