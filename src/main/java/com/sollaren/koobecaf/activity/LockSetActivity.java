/*
 * Collects a four-digit PIN twice and stores it as app_lock_passcode when both entries match.
 * Digit buttons fill the four dots in order. When the fourth digit lands, a short background delay
 * posts to the handler, which packs the digits into one int and either keeps it as the first entry
 * or compares it with that entry. The waiting flag blocks input between the fourth digit and the
 * handler's reply.
 */
package com.sollaren.koobecaf.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollaren.koobecaf.R;
import com.sollaren.koobecaf.data.ConfigManager;

public class LockSetActivity extends Activity {

    /**
     * Holds the first entry packed one digit per byte; for example, 1,2,3,4 gives 0x01020304
     * (16909060).
     */
    private int password;
    private ImageView[] upDigitViews = new ImageView[4];
    /**
     * 0xFFFF marks an empty slot; each entered digit is stored as its numeric value.
     */
    private char[] upDigits = new char[4];
    /**
     * Index of the last filled slot, or -1 when none is filled; each digit click or backspace
     * moves it by one.
     */
    private int upIndex = -1;
    /**
     * Counts completed four-digit entries: 1 means the first entry, and anything higher is a
     * confirmation attempt.
     */
    private int inputTimes = 0;
    private boolean waiting = false;
    private TextView hintTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_password);
        hintTitleView = (TextView) findViewById(R.id.hint_title);
        hintTitleView.setText("Set 4-Digit PIN");
        {
            LinearLayout upPanel = (LinearLayout) findViewById(R.id.up_digits);
            for (int i = 0; i < 4; i++) {
                upDigitViews[i] = (ImageView) upPanel.getChildAt(i);
                upDigits[i] = 0xFFFF;
            }
            // The fifth child of the dot row acts as backspace: it clears the last filled slot and
            // does nothing when all slots are empty.
            upPanel.getChildAt(4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (upIndex >= 0) {
                        upDigits[upIndex] = 0xFFFF;
                        upDigitViews[upIndex].setImageResource(R.drawable.security_point2);
                        upIndex--;
                    }
                }
            });
        }
        {
            LinearLayout ll = (LinearLayout) findViewById(R.id.digit_pad);
            // Four rows of three buttons share one digit listener, which reads the digit from the
            // button's label.
            for (int i = 0; i < 4; i++) {
                LinearLayout ll2 = (LinearLayout) ll.getChildAt(i);
                for (int j = 0; j < 3; j++) {
                    ll2.getChildAt(j).setOnClickListener(onDigitClickListener);
                }
            }
        }
    }

    private View.OnClickListener onDigitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (waiting) {
                return;
            }
            upIndex++;
            Button btn = (Button) view;
            int digit = Integer.valueOf((String) btn.getText());
            upDigits[upIndex] = (char) digit;
            upDigitViews[upIndex].setImageResource(R.drawable.security_point1);
            if (upIndex == 3) {
                inputTimes++;
                waiting = true;
                // The 100 ms pause lets the fourth dot draw before the handler resets the row; the
                // handler then runs on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (inputTimes == 1) {
                // 第一次输入
                password = upDigits[0];
                password = (password << 8) | upDigits[1];
                password = (password << 8) | upDigits[2];
                password = (password << 8) | upDigits[3];
                hintTitleView.setText("Confirm");
                resetView();
            } else if (inputTimes > 1) {
                // 第2次及以上输入
                int input = upDigits[0];
                input = (input << 8) | upDigits[1];
                input = (input << 8) | upDigits[2];
                input = (input << 8) | upDigits[3];
                // On a mismatch the first entry is kept, so the user only retries the
                // confirmation.
                if (input == password) {
                    // 两次输入一致
                    ConfigManager.getInstance().put("app_lock_passcode", password);
                    finish();
                } else {
                    // 两次输入不一致
                    hintTitleView.setText("No Consistence");
                    resetView();
                }
            }
            waiting = false;
        }
    };

    private void resetView() {
        for (int i = 0; i < 4; i++) {
            upDigits[i] = 0xFFFF;
            upDigitViews[i].setImageResource(R.drawable.security_point2);
        }
        upIndex = -1;
    }
}
