/*
 * Runs a single-screen tic-tac-toe game where the user plays against the device on a 3x3 grid of
 * text cells. The user's mark arrives as an intent extra, and the integer board Mx mirrors the
 * grid. A cell tap places the user's mark, checkWinner scans that move's lines, and a delayed
 * machineTurn then answers with the opposite mark. machineTurn completes its own two-in-a-line
 * first, then blocks the user's, and otherwise picks a random free cell. The shared fields trial
 * and won gate every move, and initilize resets them together with the board for another round
 * while keeping the scores.
 */
package com.calvaria.android.x_o;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    public static final String LOG_TAG = MainActivity.class.getSimpleName();

    // instances of grid layout
    private GridLayout gridLayout;

    /**
     * Board state, where 1 is X, -1 is O and 0 is empty, so the sum of a line tells what it holds:
     * 3*mark is a completed line and 2*mark is two of that mark plus one empty cell.
     */
    int[][] Mx;
    /**
     * Number of cells, which is also the most moves a round can have; grid child indices run from
     * 0 to count-1.
     */
    int count = 9;
    MediaPlayer mplayer;
    /**
     * The user's mark from the intent, 1 for X and -1 for O; the machine always plays the negated
     * value.
     */
    int selected = 0;
    /**
     * Bounds for random row and column picks, 0..2 inclusive; max+1 is also used as the row width
     * when turning a row and column into a child index.
     */
    int max = 2;
    int min = 0;
    /**
     * Moves made this round. X moves on even values and O on odd ones, so this parity decides
     * whose turn a tap belongs to.
     */
    int trial = 0;
    boolean won = false;
    Handler mHandler;
    /**
     * Scores live only in fields, so Play again keeps them while a recreated activity starts them
     * again at zero.
     */
    int scoreX;
    int scoreO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mHandler = new Handler();
        //initilize Matrix
        Mx = new int[3][3];

        scoreX = 0;
        scoreO = 0;

        initializeMatrix();

        gridLayout = findViewById(R.id.grid_layout);
        View GridItemView;
        TextView text;
        // Children are added in row-major order, so child i is row i/3, column i%3; every index
        // computation in this class (3*row+col) depends on that order.
        for (int i = 0; i < count; i++) {

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            GridItemView = layoutInflater.inflate(R.layout.grid_item, gridLayout, false);
            text = GridItemView.findViewById(R.id.text);
            final int row = i / 3;
            final int col = i % 3;
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once a line is won, or all nine moves are made, taps change nothing further.
                    if (!won && trial < count) {
                        ((TextView) v).setTextColor(getResources().getColor(R.color.colorSelected));

                        // User as X only acts on an even trial and an empty cell, so a tap during
                        // the 200 ms before the machine reply (trial then odd) or on a filled cell
                        // is ignored.
                        if (selected == 1 && trial % 2 == 0 && Mx[row][col] == 0) {
                            ((TextView) v).setText("X");
                            playsound();
                            Mx[row][col] = 1;
                            Log.wtf(LOG_TAG, "userrrrr");
                            trial++;
                            // The guard above already ensured won was false, so this stores
                            // whether the user's move just completed a line.
                            if (!won)
                                won = checkWinner(row, col, selected);
                            if (trial < count && !won) {
                                // The machine answers 200 ms later on the main thread, and only if
                                // the board still has room and nobody has won; pending replies are
                                // cleared by initilize.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        machineTurn(-1);

                                    }
                                }, 200);
                            }

                        } else if (selected == -1 && trial % 2 == 1 && Mx[row][col] == 0) {
                            ((TextView) v).setText("O");
                            // Mirror of the X branch for a user playing O on odd trials, with the
                            // machine replying as X.
                            playsound();
                            Mx[row][col] = -1;
                            Log.wtf(LOG_TAG, "userrrrr");
                            trial++;
                            if (!won)
                                won = checkWinner(row, col, selected);
                            if (trial < count && !won) {

                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        machineTurn(1);

                                    }
                                }, 200);
                            }
                        }
                        // Logs the board after every tap, including ignored ones.
                        showMatrix();
                    }
                }
            });
            // The inflate above passed false, so the cell is attached here, keeping the row-major
            // child order.
            gridLayout.addView(GridItemView);
        }
        // get extra from startActivity to prepare the game
        // player selected (X) --> 1
        // or (O) --> -1
        // the machine plays the other mark

        selected = getIntent().getExtras().getInt("xoSelection");
        Log.wtf(LOG_TAG, "selected " + selected);

        // Only -1 makes the machine open; with 1 the user starts, and with any other value neither
        // tap branch can place a mark.
        if (selected != 1) {
            if (selected == -1) {

                // player O
                startplayerO();
            }
        }
        showMatrix();
        // Play again
        Button b_again = findViewById(R.id.again);
        b_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new round on the same grid views; scores are kept.
                initilize();
            }
        });

    }

    /**
     * Machine's opening X when the user chose O. Row and column each come from nextInt(3) + 0, and
     * for row 1, col 2 the child index is 3*1+2 = 5.
     */
    private void startplayerO() {
        Random r = new Random();
        int row = r.nextInt(max - min + 1) + min;
        int col = r.nextInt(max - min + 1) + min;
        int randomindex = ((max + 1) * row) + col;
        View gridChild = gridLayout.getChildAt(randomindex);
        TextView tmptext = gridChild.findViewById(R.id.text);
        tmptext.setText("X");
        // trial becomes 1, which is odd, so the user's O branch in the tap handler is the one that
        // accepts the next tap.
        trial++;
        Mx[row][col] = 1;
        Log.wtf(LOG_TAG, "random " + row + col + randomindex);

    }


    private void initializeMatrix() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                Mx[i][j] = 0;
            }
        }
    }

    /**
     * Resets board, cells, trial and won, then lets the machine open again if the user plays O.
     */
    private void initilize() {
        // A machine reply still queued from the last round must not play on the new board.
        mHandler.removeCallbacksAndMessages(null);
        // Cleared only after the pending callbacks are removed, so no queued machine move writes
        // into the fresh board.
        initializeMatrix();

        for (int index = 0; index < count; index++) {
            View gridChild = gridLayout.getChildAt(index);
            TextView tmptext = gridChild.findViewById(R.id.text);
            tmptext.setText("");
            // Undoes the win highlight and the selected text color set during the last round.
            tmptext.setBackgroundColor(ContextCompat.getColor(this, R.color.colorwhite));
            tmptext.setTextColor(ContextCompat.getColor(this, R.color.colorblack));

            trial = 0;
            won = false;
        }
        TextView textresult = findViewById(R.id.textresult);
        textresult.setText("");

        // Same opening as in onCreate, so a user playing O always faces an X already on the board.
        if (selected == -1)
            startplayerO();

    }

    /**
     * Shared by every player that playsound creates, releasing each one when its sound ends.
     */
    MediaPlayer.OnCompletionListener on_comletion_listner = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            relaseMediaPlayer(mediaPlayer);
        }
    };

    private void playsound() {
        // A new player is created for every sound. The completion listener releases the player
        // that completed.
        mplayer = MediaPlayer.create(this, R.raw.multimedia_button_click_001);
        mplayer.start();
        mplayer.setOnCompletionListener(on_comletion_listner);

    }

    private void relaseMediaPlayer(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
        // An older player can finish after a newer one was created, so the field is cleared only
        // when it still points to the player being released.
        if (mplayer == mediaPlayer) {
            mplayer = null;
        }
    }

    /**
     * Writes the board to the log as three rows of values.
     */
    private void showMatrix() {
        String tmp = "";

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                tmp += ("   " + Mx[i][j]);
            }
            tmp += "\n";
        }
        Log.wtf(LOG_TAG, tmp);
    }

    /**
     * XO is the machine's mark. The first four calls look for a line summing to 2*XO, meaning the
     * machine can win; the next four, with Inverse, look for -2*XO, meaning the user must be
     * blocked. The chain stops at the first call that moves, and a random free cell is the
     * fallback.
     */
    private void machineTurn(int XO) {
        Log.wtf(LOG_TAG, "machineeeee");
        boolean Inverse = true;
        // priorities at Machine Turn
        // priority 1 win for pc
        //priority2 protect from user winning
        //priority 3 random
        if (!proceedFor2LinearI(XO, false))
            if (!proceedFor2LinearJ(XO, false))
                if (!proceedFor2Diagonal1(XO, false))
                    if (!proceedFor2Diagonal2(XO, false))
                        if (!proceedFor2LinearI(XO, Inverse))
                            if (!proceedFor2LinearJ(XO, Inverse))
                                if (!proceedFor2Diagonal1(XO, Inverse))
                                    if (!proceedFor2Diagonal2(XO, Inverse))
                                        randomPlay(XO);
    }


    /**
     * winner 0 means the machine won and any other value means the user did; XO is the winning
     * mark and picks which score rises.
     */
    private void win(int winner, int XO) {
        won = true;
        TextView result = findViewById(R.id.textresult);
        result.setVisibility(View.VISIBLE);
        if (winner == 0) {
            // pc won
            Log.wtf(LOG_TAG, "won pc" + won);
            result.setText(" Game Over");

        } else {
            // user won
            Log.wtf(LOG_TAG, "won user" + won);

            result.setText("you Won ");
        }

        // The score follows the mark, not who played it, so a machine win as O raises Score O.
        if (XO == 1) {
            scoreX++;
            TextView scoreXtext = findViewById(R.id.scoreX);
            scoreXtext.setText("Score X \n " + scoreX);

        } else if (XO == -1) {
            scoreO++;
            TextView scoreOtext = findViewById(R.id.scoreO);
            scoreOtext.setText("Score O \n " + scoreO);

        }

    }

    /**
     * Only called for the user's moves; machine wins are detected inside the proceedFor2 methods.
     * It returns true after highlighting the line and calling win.
     */
    private boolean checkWinner(int row, int col, int selected) {
        // selected is the mark that was just played
        // case 1 through i
        boolean fin = true;
        int x = 0;
        for (int j = 0; j < 3; j++) {
            x += Mx[row][j];

        }
        // For example, X filling row 0 gives 1+1+1 = 3 = 3*1, while a row holding two X and an O
        // sums to 1.
        if (x == (3 * selected)) {


            for (int j = 0; j < 3; j++) {
                int index = (row * 3) + j;
                View gridChild = gridLayout.getChildAt(index);
                TextView tmptext = gridChild.findViewById(R.id.text);
                tmptext.setBackgroundColor(getResources().getColor(R.color.colorwin));
                Log.wtf(LOG_TAG, "win  row");

            }

            win(1, selected);


        } else {
            //Case 2 through j

            x = 0;
            for (int i = 0; i < 3; i++) {
                x += Mx[i][col];

            }

            if (x == (3 * selected)) {
                for (int i = 0; i < 3; i++) {
                    int index = (i * 3) + col;
                    View gridChild = gridLayout.getChildAt(index);
                    TextView tmptext = gridChild.findViewById(R.id.text);
                    tmptext.setBackgroundColor(getResources().getColor(R.color.colorwin));
                    Log.wtf(LOG_TAG, "win  col");


                }

                win(1, selected);

            } else {
                //Case 3 Diagonal1
                x = Mx[0][0] + Mx[1][1] + Mx[2][2];
                // Both diagonals are checked even when the move is off them; a diagonal already
                // full of one mark would have ended the round earlier.
                if (x == (3 * selected)) {
                    //color
                    for (int index = 0; index <= 8; index += 4) {
                        View gridChild = gridLayout.getChildAt(index);
                        TextView tmptext = gridChild.findViewById(R.id.text);
                        tmptext.setBackgroundColor(getResources().getColor(R.color.colorwin));
                        Log.wtf(LOG_TAG, "win  diag");
                    }

                    win(1, selected);

                } else {
                    //Case 4 Diagonal2
                    x = Mx[0][2] + Mx[1][1] + Mx[2][0];
                    if (x == (3 * selected)) {
                        // Child indices 2, 4 and 6 are cells (0,2), (1,1) and (2,0).
                        for (int index = 2; index <= 6; index += 2) {
                            View gridChild = gridLayout.getChildAt(index);
                            TextView tmptext = gridChild.findViewById(R.id.text);
                            tmptext.setBackgroundColor(getResources().getColor(R.color.colorwin));

                            Log.wtf(LOG_TAG, "win  diag");


                        }
                        win(1, selected);
                    } else {
                        fin = false;
                    }

                }
            }
        }

        return fin;

    }


    /**
     * Places XO on a random free cell and counts the move; for any XO other than 1 or -1 it
     * changes nothing and returns false.
     */
    private boolean randomPlay(int XO) {
        int index = getRandomfreeIndex();
        int row = index / 3;
        int col = index % 3;
        View gridChild = gridLayout.getChildAt(index);
        TextView tmptext = gridChild.findViewById(R.id.text);
        boolean fin = true;
        if (XO == -1) {
            Mx[row][col] = -1;
            tmptext.setText("O");
            playsound();
            Log.wtf(LOG_TAG, "randomPlay" + row + "," + col + "=" + Mx[row][col]);
            trial++;
        } else if (XO == 1) {
            Mx[row][col] = 1;
            tmptext.setText("X");
            playsound();
            Log.wtf(LOG_TAG, "randomPlay " + row + "," + col + "=" + Mx[row][col]);
            trial++;
        } else {
            fin = false;
        }
        return fin;

    }

    private ArrayList<Integer> getfreeindecies() {
        ArrayList<Integer> free = new ArrayList<Integer>();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (Mx[i][j] == 0) {
                    // With max = 2 this is 3*i + j, the same row-major child index as the grid.
                    free.add(((max + 1) * i) + j);
                }
            }
        }
        Log.wtf(LOG_TAG, "free indecies = " + free.toString());
        return free;
    }

    private int getRandomfreeIndex() {
        ArrayList<Integer> free = getfreeindecies();
        Random r = new Random();
        // Random.nextInt(0) throws, so this needs at least one free cell; the only caller is
        // reached from a reply that is posted only while trial < count.
        int free_index = r.nextInt(free.size());
        int item_index = free.get(free_index);
        Log.wtf(LOG_TAG, "random index = " + item_index);
        return item_index;
    }


    /**
     * Scans rows for one summing to 2*XO*inverseint and fills its empty cell with XO, either
     * completing the machine's line or, with Inverse, blocking the user's. It returns true after
     * one such move.
     */
    private boolean proceedFor2LinearI(int XO, boolean Inverse) {
        boolean fin = true;
        // Flips the target sum: with the machine as O, a win needs -2 and a block needs +2.
        int inverseint = 1;
        if (Inverse) {
            inverseint = -1;
        }
        for (int i = 0; i < 3; i++) {
            int x = 0;
            int y = 0;
            String s = ("");
            for (int j = 0; j < 3; j++) {
                x += Mx[i][j];
                s += (" " + Mx[i][j]);
                // A matching sum of ±2 can only be two equal marks plus one 0, so the last empty
                // column recorded here is the only one.
                if (Mx[i][j] == 0)
                    y = j;
            }
            Log.wtf(LOG_TAG, "Inverse " + Inverse + " inverseint " + inverseint + "X " + x + " XO" + XO + " s" + s);

            // Example with XO = -1: row [-1,-1,0] sums to -2 = 2*(-1)*1 and wins, while row
            // [1,1,0] sums to 2 = 2*(-1)*(-1) and is blocked.
            if (x == (2 * XO) * inverseint) { // pc will win or must proceed
                Log.wtf(LOG_TAG, "done ");
                // update Matrix
                Mx[i][y] = XO;
                Log.wtf(LOG_TAG, "proceedFor2LinearI " + i + "," + y + "=" + Mx[i][y] + " Inverse =" + Inverse);
                //update Layout
                int index = (i * 3) + y;
                View gridChild = gridLayout.getChildAt(index);
                TextView tmptext = gridChild.findViewById(R.id.text);
                if (XO == 1) {
                    tmptext.setText("X");
                    playsound();
                } else if (XO == -1) {
                    tmptext.setText("O");
                    playsound();
                }

                //color if win
                if (!Inverse) {
                    //color
                    for (int j = 0; j < 3; j++) {
                        index = (i * 3) + j;
                        gridChild = gridLayout.getChildAt(index);
                        tmptext = gridChild.findViewById(R.id.text);
                        tmptext.setBackgroundColor(getResources().getColor(R.color.colorwin));

                        Log.wtf(LOG_TAG, "win  machine I");


                    }
                    // A completed machine line ends the round through win(0, XO), which shows "
                    // Game Over".
                    win(0, XO);
                }

                //inc trials
                trial++;
                // Stops at the first matching row, so at most one mark is placed per call.
                fin = true;
                break;
            } else

                fin = false;


        }
        // Stays false when no row matched, letting machineTurn try the next check.
        return fin;

    }


    /**
     * Same as proceedFor2LinearI, but over columns, with y holding the empty row.
     */
    private boolean proceedFor2LinearJ(int XO, boolean Inverse) {
        boolean fin = true;
        int inverseint = 1;
        if (Inverse)
            inverseint = -1;

        for (int j = 0; j < 3; j++) {
            int x = 0;
            int y = 0;
            for (int i = 0; i < 3; i++) {
                x += Mx[i][j];
                if (Mx[i][j] == 0)
                    y = i;
            }
            // Same target sum rule as for rows: 2*XO to win, -2*XO to block.
            if (x == (2 * XO) * inverseint) { // pc will win or must proceed
                // update Matrix
                Mx[y][j] = XO;
                Log.wtf(LOG_TAG, "proceedFor2LinearJ  " + y + "," + j + "=" + Mx[y][j] + " Inverse =" + Inverse);

                //update Layout
                int index = (y * 3) + j;
                View gridChild = gridLayout.getChildAt(index);
                TextView tmptext = gridChild.findViewById(R.id.text);
                if (XO == 1) {
                    tmptext.setText("X");
                    playsound();
                } else if (XO == -1) {
                    tmptext.setText("O");
                    playsound();
                }
                //color if win
                if (!Inverse) {
                    //color
                    for (int i = 0; i < 3; i++) {
                        index = (i * 3) + j;
                        gridChild = gridLayout.getChildAt(index);
                        tmptext = gridChild.findViewById(R.id.text);
                        tmptext.setBackgroundColor(getResources().getColor(R.color.colorwin));

                        Log.wtf(LOG_TAG, "win  machine j");


                    }
                    win(0, XO);
                }

                //inc trials
                trial++;
                fin = true;
                break;
            } else

                fin = false;

        }
        return fin;

    }

    /**
     * Same win-or-block rule for the diagonal (0,0), (1,1), (2,2).
     */
    private boolean proceedFor2Diagonal1(int XO, boolean Inverse) {
        boolean fin = true;
        int inverseint = 1;
        if (Inverse)
            inverseint = -1;

        int y = 0;
        // y is generic for X & Y because it is a diagonal
        // case 3 Diagonal1
        int x = Mx[0][0] + Mx[1][1] + Mx[2][2];
        // Only one diagonal cell can be empty when the sum matches, and the chain below finds it.
        if (x == (2 * XO) * inverseint) { // pc will win or must proceed
            // update Matrix
            if (Mx[0][0] == 0)
                y = 0;
            else if (Mx[1][1] == 0)
                y = 1;
            else if (Mx[2][2] == 0)
                y = 2;
            // On this diagonal row and column are equal, so cell (y,y) is child index 4*y.
            Mx[y][y] = XO;

            Log.wtf(LOG_TAG, "proceedFor2Diagonal1  " + y + "," + y + "=" + Mx[y][y] + " Inverse =" + Inverse);


            int index = (y * 3) + y;
            View gridChild = gridLayout.getChildAt(index);
            TextView tmptext = gridChild.findViewById(R.id.text);
            if (XO == 1) {
                tmptext.setText("X");
                playsound();
            } else if (XO == -1) {
                tmptext.setText("O");
                playsound();
            }

            if (!Inverse) {
                //color

                for (index = 0; index <= 8; index += 4) {
                    gridChild = gridLayout.getChildAt(index);
                    tmptext = gridChild.findViewById(R.id.text);
                    tmptext.setBackgroundColor(getResources().getColor(R.color.colorwin));

                    Log.wtf(LOG_TAG, "win  machine diag1");


                }
                win(0, XO);

            }


            //inc trials
            trial++;

        } else
            fin = false;
        return fin;

    }

    /**
     * Same win-or-block rule for the diagonal (0,2), (1,1), (2,0).
     */
    private boolean proceedFor2Diagonal2(int XO, boolean Inverse) {
        boolean fin = true;
        int inverseint = 1;
        if (Inverse)
            inverseint = -1;
        int y = 0;
        // y is generic for X & Y because it is a diagonal
        //case 4 Diagonal2
        int x = Mx[0][2] + Mx[1][1] + Mx[2][0];
        if (x == (2 * XO) * inverseint) { // pc will win or must proceed
            // update Matrix

            if (Mx[0][2] == 0)
                y = 0;
            else if (Mx[1][1] == 0)
                y = 1;
            else if (Mx[2][0] == 0)
                y = 2;
            // Column is 2-y on this diagonal, so y = 0, 1, 2 gives child indices 2, 4 and 6.
            Mx[y][2 - y] = XO;
            Log.wtf(LOG_TAG, "proceedFor2Diagonal2  " + y + "," + (2 - y) + "=" + Mx[y][2 - y] + " Inverse =" + Inverse);
            //update Layout

            int index = (y * 3) + (2 - y);
            View gridChild = gridLayout.getChildAt(index);
            TextView tmptext = gridChild.findViewById(R.id.text);
            if (XO == 1) {
                tmptext.setText("X");
                playsound();
            } else if (XO == -1) {
                tmptext.setText("O");
                playsound();
            }

            if (!Inverse) {

                for (index = 2; index <= 6; index += 2) {
                    gridChild = gridLayout.getChildAt(index);
                    tmptext = gridChild.findViewById(R.id.text);
                    tmptext.setBackgroundColor(getResources().getColor(R.color.colorwin));

                    Log.wtf(LOG_TAG, "win  machine diag1");


                }
                win(0, XO);

            }


            //inc trials
            trial++;

        } else
            fin = false;
        return fin;

    }


}
