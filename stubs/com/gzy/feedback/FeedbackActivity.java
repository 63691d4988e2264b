/*
 * Builds its screen in code; Send passes the text as a message/rfc822 intent with the package name
 * in the subject, then finishes the activity.
 */
package com.gzy.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the maker's feedback library: a text box whose Send button hands what is written
 * to a send intent.
 */
public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setHint("Feedback");
        input.setMinLines(5);
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + getPackageName());
                intent.putExtra(Intent.EXTRA_TEXT, input.getText().toString());
                startActivity(Intent.createChooser(intent, null));
                finish();
            }
        });
        layout.addView(input);
        layout.addView(send);
        setContentView(layout);
    }
}
