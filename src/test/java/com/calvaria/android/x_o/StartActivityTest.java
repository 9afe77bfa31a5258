/*
 * Tests the start screen by launching whatever activity the manifest marks as the launcher, then
 * checking mark selection, the Start button and the Intent it sends. Robolectric's shadow records
 * started activities, so pickAndStart can return the Intent that MainActivityTest uses to open the
 * game as a real launch would.
 */
package com.calvaria.android.x_o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Starts the launcher activity as Android does, from the manifest's launch intent. */
    static startActivity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the class from the launch intent makes the tests fail if the manifest's
        // launcher is not this screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        // asSubclass throws ClassCastException when the launcher does not extend startActivity.
        return (startActivity) Robolectric.buildActivity(launcher.asSubclass(startActivity.class), launch)
                .setup().get();
    }

    /** Picks a mark, taps Start and returns the Intent that the start screen sent. */
    static Intent pickAndStart(int markId) throws ClassNotFoundException {
        startActivity activity = launch();
        activity.findViewById(markId).performClick();
        activity.findViewById(R.id.StartButton).performClick();
        // Returns null when the screen started nothing, which the Start-before-pick check relies
        // on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int color(startActivity activity, int id) {
        return activity.getResources().getColor(id);
    }

    @Test
    public void openShowsMarksHidesStartAndLoadsTheBanner() throws Exception {
        startActivity activity = launch();
        assertEquals("X", ((TextView) activity.findViewById(R.id.textX)).getText().toString());
        assertEquals("O", ((TextView) activity.findViewById(R.id.textO)).getText().toString());
        // Accepts either INVISIBLE or GONE.
        assertTrue(activity.findViewById(R.id.StartButton).getVisibility() != View.VISIBLE);
        // The banner's loadAd writes exactly one log entry under this tag, so one entry shows it
        // was called once on open.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
    }

    @Test
    public void pickingAMarkHighlightsItAndShowsStart() throws Exception {
        startActivity activity = launch();
        TextView x = activity.findViewById(R.id.textX);
        TextView o = activity.findViewById(R.id.textO);
        Button start = activity.findViewById(R.id.StartButton);

        // Start must do nothing until a mark is picked.
        start.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        x.performClick();
        assertEquals(color(activity, R.color.colorSelected), x.getCurrentTextColor());
        assertEquals(color(activity, R.color.colorNotSelected), o.getCurrentTextColor());
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(activity.getString(R.string.start_now, "X"), start.getText().toString());

        // Picking the other mark must move the highlight over and update the button text to that
        // mark.
        o.performClick();
        assertEquals(color(activity, R.color.colorSelected), o.getCurrentTextColor());
        assertEquals(color(activity, R.color.colorNotSelected), x.getCurrentTextColor());
        assertEquals(activity.getString(R.string.start_now, "O"), start.getText().toString());
    }

    @Test
    public void startOpensTheGameWithThePickedMark() throws Exception {
        Intent asX = pickAndStart(R.id.textX);
        assertEquals(MainActivity.class.getName(), asX.getComponent().getClassName());
        // X is sent as 1 and O as -1; reading with a default of 0 makes a missing extra fail both
        // checks.
        assertEquals(1, asX.getIntExtra("xoSelection", 0));
        assertEquals(-1, pickAndStart(R.id.textO).getIntExtra("xoSelection", 0));
    }
}
