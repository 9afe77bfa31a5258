/*
 * Drives the game screen under Robolectric, opening it through the real start screen with X or O
 * picked, then tapping grid cells and advancing the main looper to let the delayed machine reply
 * run. Each MediaPlayer the screen creates is answered by a shadow provider that records the
 * requested sound and reports a 500 ms clip, so tests can count sounds and check that players end.
 * Helpers read cell text, cell background and result labels; afterXTaps writes marks directly into
 * the game's array before one real tap, so a test can start from any position.
 */
package com.calvaria.android.x_o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** What the host's MediaPlayer was asked to play; each click lasts longer than the machine's delay. */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void mediaHost() {
        // JUnit builds a fresh test instance for each test, so played starts empty and counts only
        // that test's sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // A duration of 500 ms and no preparation delay means each sound outlasts the 200 ms
            // waits but ends well within the 1000 ms wait in playAsX.
            return new MediaInfo(500, 0);
        });
    }

    /** Starts the game as the start screen does, with the mark picked there. */
    private static MainActivity play(int markId) throws Exception {
        // The Intent carries whatever the start screen put in it, so these tests also depend on
        // StartActivity's extras.
        return Robolectric.buildActivity(MainActivity.class, StartActivityTest.pickAndStart(markId))
                .setup().get();
    }

    private static TextView cell(MainActivity game, int index) {
        return (TextView) ((GridLayout) game.findViewById(R.id.grid_layout)).getChildAt(index);
    }

    private static String text(MainActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private static int count(MainActivity game, String mark) {
        int n = 0;
        // The grid is read as nine children in row-major order, matching the index/3 and index%3
        // mapping used by afterXTaps.
        for (int i = 0; i < 9; i++) {
            if (cell(game, i).getText().toString().equals(mark)) n++;
        }
        return n;
    }

    private static void waitFor(long millis) {
        // Runs posted main-thread work that falls due within this span; without it the delayed
        // machine move never happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int background(MainActivity game, int index) {
        return ((ColorDrawable) cell(game, index).getBackground()).getColor();
    }

    /** Sets the user's X marks on an empty board, taps one more cell and lets the machine answer. */
    private static MainActivity afterXTaps(int[] marks, int tap) throws Exception {
        MainActivity game = play(R.id.textX);
        // Index 5, for example, goes to row 1, column 2; these marks make no click sound and no
        // machine reply.
        for (int index : marks) game.Mx[index / 3][index % 3] = 1;
        cell(game, tap).performClick();
        waitFor(200);
        return game;
    }

    @Test
    public void playAsX() throws Exception {
        MainActivity game = play(R.id.textX);
        cell(game, 4).performClick();
        // Kept so its final state can be checked after a later sound has replaced the field's
        // player.
        MediaPlayer click = game.mplayer;
        assertEquals("X", cell(game, 4).getText().toString());
        assertEquals(1, played.size());
        assertEquals(DataSource.toDataSource("android.resource://com.calvaria.android.x_o/"
                + R.raw.multimedia_button_click_001), played.get(0));

        // While the machine's reply is still pending, a tap on an empty cell and a repeat tap on a
        // taken cell must both leave the board as it is.
        cell(game, 0).performClick();
        cell(game, 4).performClick();
        assertEquals(1, count(game, "X"));
        assertEquals(0, count(game, "O"));

        waitFor(200);
        MediaPlayer answer = game.mplayer;
        assertEquals(1, count(game, "O"));
        assertEquals("X", cell(game, 4).getText().toString());

        waitFor(1000);
        // Both clips run 500 ms, so after a further 1000 ms each player is expected to have
        // reached END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(click).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(answer).getState());
        // One sound for the user's click and one for the machine's reply; the ignored taps add
        // none.
        assertEquals(2, played.size());
    }

    @Test
    public void playAsO() throws Exception {
        MainActivity game = play(R.id.textO);
        assertEquals(1, count(game, "X"));
        assertEquals(0, count(game, "O"));

        int free = 0;
        while (!cell(game, free).getText().toString().isEmpty()) free++;
        cell(game, free).performClick();
        assertEquals("O", cell(game, free).getText().toString());
        waitFor(200);
        assertEquals(2, count(game, "X"));
        assertEquals(1, count(game, "O"));
    }

    @Test
    public void machineBlocksEachKindOfLine() throws Exception {
        // {user's mark already placed, user's tap, cell the machine must take}
        int[][] cases = {{0, 1, 2}, {0, 3, 6}, {0, 4, 8}, {2, 4, 6}};
        // For {0, 1, 2}, for example, X holds 0 and 1 on the top row, so O must take 2 and place
        // no other mark.
        for (int[] c : cases) {
            MainActivity game = afterXTaps(new int[] {c[0]}, c[1]);
            assertEquals("O", cell(game, c[2]).getText().toString());
            assertEquals(1, count(game, "O"));
        }
    }

    @Test
    public void machineTakesItsWinBeforeABlockAndScoresIt() throws Exception {
        MainActivity game = play(R.id.textX);
        // O holds cells 0 and 1; X holds 5 (row 1, column 2) and 6 (row 2, column 0).
        game.Mx[0][0] = -1;
        game.Mx[0][1] = -1;
        game.Mx[1][2] = 1;
        game.Mx[2][0] = 1;
        game.trial = 4;
        // Tapping 7 gives X both 6 and 7, which threatens 8, but O completing the top row at 2
        // must come first.
        cell(game, 7).performClick();
        waitFor(200);

        assertEquals("O", cell(game, 2).getText().toString());
        assertEquals("", cell(game, 8).getText().toString());
        for (int i = 0; i < 3; i++) {
            assertEquals(game.getResources().getColor(R.color.colorwin), background(game, i));
        }
        assertEquals("Game Over", text(game, R.id.textresult).trim());
        // The score labels put a newline between the name and the number.
        assertEquals("Score O \n 1", text(game, R.id.scoreO));
        assertEquals("Score X \n 0", text(game, R.id.scoreX));

        // Once the game is over, taps place no mark.
        cell(game, 5).performClick();
        assertEquals("", cell(game, 5).getText().toString());
    }

    @Test
    public void userWinsOnARowColumnOrDiagonal() throws Exception {
        // {user's marks already placed, user's tap}: a row, a column and both diagonals
        int[][][] cases = {{{0, 1}, {2}}, {{0, 3}, {6}}, {{0, 4}, {8}}, {{2, 4}, {6}}};
        // For {{0, 1}, {2}}, X already holds 0 and 1, and tapping 2 completes the top row.
        for (int[][] c : cases) {
            MainActivity game = afterXTaps(c[0], c[1][0]);
            int win = game.getResources().getColor(R.color.colorwin);
            assertEquals(win, background(game, c[0][0]));
            assertEquals(win, background(game, c[0][1]));
            assertEquals(win, background(game, c[1][0]));
            assertEquals("you Won", text(game, R.id.textresult).trim());
            assertEquals("Score X \n 1", text(game, R.id.scoreX));
            assertEquals(0, count(game, "O"));

            // After the user wins, a tap places nothing and no machine reply follows, even after
            // the delay.
            cell(game, 5).performClick();
            waitFor(200);
            assertEquals("", cell(game, 5).getText().toString());
            assertEquals(0, count(game, "O"));
        }
    }

    @Test
    public void playAgainClearsTheBoardAndKeepsScores() throws Exception {
        // X holds 0 and 1 and taps 2, winning the top row before the reset.
        MainActivity game = afterXTaps(new int[] {0, 1}, 2);
        game.findViewById(R.id.again).performClick();
        for (int i = 0; i < 9; i++) {
            assertEquals("", cell(game, i).getText().toString());
            assertEquals(game.getResources().getColor(R.color.colorwhite), background(game, i));
            assertEquals(game.getResources().getColor(R.color.colorblack), cell(game, i).getCurrentTextColor());
        }
        // Unlike the trimmed result text in the win checks, this compares the raw text, so nothing
        // at all may remain.
        assertEquals("", text(game, R.id.textresult));
        assertEquals("Score X \n 1", text(game, R.id.scoreX));
        cell(game, 4).performClick();
        assertEquals("X", cell(game, 4).getText().toString());

        // As O, a reset board must start again with the machine's opening X.
        MainActivity asO = play(R.id.textO);
        asO.findViewById(R.id.again).performClick();
        assertEquals(1, count(asO, "X"));
        assertNotEquals(0, asO.trial);
    }
}
