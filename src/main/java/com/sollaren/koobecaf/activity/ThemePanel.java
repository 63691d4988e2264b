/*
 * Shows a color picker over the current screen and saves the chosen theme color index. Tapping a
 * cell moves one shared selection frame onto that cell and remembers the cell's index. OK stores
 * the index in ConfigManager and pushes the color to ThemeManager, while cancel or a touch outside
 * the panel closes without saving.
 */
package com.sollaren.koobecaf.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sollaren.koobecaf.R;
import com.sollaren.koobecaf.data.ConfigManager;
import com.sollaren.koobecaf.data.ThemeManager;

public class ThemePanel extends Activity {

    private View selectFrameView;
    private int curColorIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_color_panel);

        // Index 4 is used when nothing is stored; it picks the child the frame first sits on.
        curColorIndex = ConfigManager.getInstance().getInt("theme_color_index", 4);

        View popView = findViewById(R.id.pop_view);
        // The empty listener consumes taps on the panel itself, so they don't fall through to
        // onTouchEvent, which closes the screen.
        popView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        // The last child of the table is the selection frame
        FrameLayout tableView = (FrameLayout) findViewById(R.id.color_table);
        // count leaves out the frame, so only color cells get the listener, and count is then the
        // frame's own index.
        int count = tableView.getChildCount() - 1;
        for (int i = 0; i < count; i++) {
            View cell = tableView.getChildAt(i);
            cell.setOnClickListener(colorClickListener);
        }

        View view = tableView.getChildAt(curColorIndex);
        selectFrameView = tableView.getChildAt(count);
        // Copying the cell's layout params gives the frame the same size and placement in the
        // FrameLayout as the cell.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        selectFrameView.setLayoutParams(lp);
    }

    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Each cell's tag must be a numeric string; it becomes the index saved on OK.
            int tag = Integer.valueOf((String) v.getTag());

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
            selectFrameView.setLayoutParams(lp);
            curColorIndex = tag;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    public void onCancelClick(View view) {
        finish();
    }

    public void onOkClick(View view) {
        ConfigManager.getInstance().put("theme_color_index", curColorIndex);
        ThemeManager.updateThemeColor(curColorIndex);
        finish();
    }
}
