/*
 * Hosts a country list fragment and passes country lists in and out through intent extras under
 * "countries". createIntent stores a copy of the list and a default country code, and onCreate
 * reads both back to build CountryListFragment. The fragment is added only on first creation,
 * because a restored fragment manager recreates it. returnCountries sets the chosen list as an OK
 * result, and getCountries reads a list back from such an intent.
 */
package com.sylatix.incgenhosted.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylatix.incgenhosted.mobile.model2.NamedEntry;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/** Activity for selection of a country. */
public class CountrySelectionActivity extends BaseFragmentActivity {

  public static Intent createIntent(Context ctx, List<NamedEntry> countries, String countryCode) {
    Intent intent = new Intent(ctx, CountrySelectionActivity.class);
    // The list is copied into an ArrayList so a Serializable list is stored whatever List type the
    // caller passed.
    intent.putExtra("countries", new ArrayList<NamedEntry>(countries));
    intent.putExtra("defaultCountryCode", countryCode);
    return intent;
  }

  public static List<NamedEntry> getCountries(Intent i) {
    @SuppressWarnings("unchecked")
    List<NamedEntry> list = (List<NamedEntry>) i.getSerializableExtra("countries");
    return list;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setTitle(R.string.countries_title);

    if (savedInstanceState == null) {
      // create the fragment
      @SuppressWarnings("unchecked")
      List<NamedEntry> countries =
          (List<NamedEntry>) getIntent().getSerializableExtra("countries");
      String defaultCountryCode = getIntent().getStringExtra("defaultCountryCode");
      CountryListFragment f = CountryListFragment.newInstance(countries, defaultCountryCode);
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
    }
  }

  /**
   * Sets the selected countries as the activity result.
   *
   * @param countries The countries.
   */
  public final void returnCountries(List<NamedEntry> countries) {
    Intent intent = new Intent();
    intent.putExtra("countries", new ArrayList<NamedEntry>(countries));
    // Setting the result does not close the activity; the caller receives it once the activity
    // finishes.
    setResult(Activity.RESULT_OK, intent);
  }
}
