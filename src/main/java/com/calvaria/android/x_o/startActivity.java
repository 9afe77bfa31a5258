/*
 * Start screen where the user picks X or O before a game begins, with an ad banner loaded on
 * creation. Tapping either mark stores 1 or -1, highlights that choice, dims the other and shows a
 * start button labeled with the mark. The start button opens MainActivity with the choice as the
 * "xoSelection" extra, and only after a mark was tapped.
 */
package com.calvaria.android.x_o;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class startActivity extends AppCompatActivity {

    /**
     * Uses MainActivity's class name, so log lines from both screens share one tag.
     */
    public static final String LOG_TAG = MainActivity.class.getSimpleName();
    TextView text_O;
    TextView text_X;
    boolean isSelected = false;
    /**
     * 1 for X, -1 for O, the values MainActivity's tap handler and machine logic expect.
     */
    int selected = 0;
    String startmssg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        //Ads
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Activity Changing
        Button b = findViewById(R.id.StartButton);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any mark is tapped the button does nothing, so MainActivity never gets
                // the default 0.
                if (isSelected) {
                    Intent i = new Intent(startActivity.this, MainActivity.class);
                    // The key must match the one MainActivity reads in onCreate.
                    i.putExtra("xoSelection", selected);
                    startActivity(i);


                }
            }
        });


        text_X = findViewById(R.id.textX);
        text_O = findViewById(R.id.textO);
        text_X.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelected = true;
                if (isSelected) {
                    selected = 1;//player is X
                    ((TextView) v).setTextColor(getResources().getColor(R.color.colorSelected));
                    text_O.setTextColor(getResources().getColor(R.color.colorNotSelected));
                    // The start_now string resource is formatted with the chosen mark as its
                    // argument.
                    startmssg = getString(R.string.start_now, "X");
                    Button b = findViewById(R.id.StartButton);
                    b.setText(startmssg);
                    b.setVisibility(View.VISIBLE);

                }

                Log.wtf(LOG_TAG, "" + selected);
            }
        });

        text_O.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSelected = true;
                if (isSelected) {
                    selected = -1;//player is O
                    ((TextView) v).setTextColor(getResources().getColor(R.color.colorSelected));
                    text_X.setTextColor(getResources().getColor(R.color.colorNotSelected));
                    // Same flow as the X handler, with -1 so that MainActivity lets the machine
                    // open as X.
                    startmssg = getString(R.string.start_now, "O");

                    Button b = findViewById(R.id.StartButton);
                    b.setText(startmssg);
                    b.setVisibility(View.VISIBLE);


                }
                Log.wtf(LOG_TAG, "" + selected);
            }
        });

    }

}
