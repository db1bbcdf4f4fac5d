/*
 * Checks, under Robolectric, how AdMobAdapter answers a banner request for a given AdSize.
 * requestBanner builds a set-up Activity and server parameters, calls the adapter's a entry point
 * with the shared listener and returns the adapter. The listener appends the adapter, then the
 * error code it is handed, to heard. Each callback therefore shows up as two ordered entries, and
 * the tests read back exactly one.
 */
package com.google.ads.mediation.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.ads.AdRequest$ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMobAdapterTest {
  /**
   * Filled only by the listener below. JUnit builds a new test object per test, so the list never
   * carries entries over from another test.
   */
  private final List<Object> heard = new ArrayList<Object>();
  private final MediationBannerListener listener = new MediationBannerListener() {
    @Override
    public void a(MediationBannerAdapter adapter, AdRequest$ErrorCode errorCode) {
      heard.add(adapter);
      heard.add(errorCode);
    }
  };

  private AdMobAdapter requestBanner(AdSize size) {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AdMobAdapterServerParameters params = new AdMobAdapterServerParameters();
    params.a = "unit-1";
    AdMobAdapter adapter = new AdMobAdapter();
    adapter.a(listener, activity, params, size,
        new MediationAdRequest(null, null, null, null, true), null);
    return adapter;
  }

  @Test
  public void bannerThatFitsNoSizeGetsNoFillAndNoView() {
    AdMobAdapter adapter = requestBanner(new AdSize(300, 40));
    assertNull(adapter.d());
    assertEquals(2, heard.size());
    assertSame(adapter, heard.get(0));
    assertSame(AdRequest$ErrorCode.NO_FILL, heard.get(1));
  }

  @Test
  public void fittingBannerGivesViewAndNoFillReachesListener() {
    AdMobAdapter adapter = requestBanner(new AdSize(400, 60));
    assertTrue(adapter.d() instanceof AdView);
    assertEquals(2, heard.size());
    assertSame(adapter, heard.get(0));
    assertSame(AdRequest$ErrorCode.NO_FILL, heard.get(1));
  }

  /**
   * Passes only if the second a() call throws IllegalStateException. A non-null d() after the
   * first call fails the test with an AssertionError before the second call is reached.
   */
  @Test(expected = IllegalStateException.class)
  public void secondDestroyThrows() {
    AdMobAdapter adapter = requestBanner(new AdSize(-1, -2));
    adapter.a();
    assertNull(adapter.d());
    adapter.a();
  }
}
