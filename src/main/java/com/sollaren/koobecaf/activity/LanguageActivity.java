/*
 * Shows the language list and applies the theme colour. The activity passes itself to LangAdapter
 * both as the context and as the LangMenuDelegate that the adapter calls back.
 */
package com.sollaren.koobecaf.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaren.koobecaf.R;
import com.sollaren.koobecaf.data.ThemeManager;
import com.sollaren.koobecaf.misc.LangAdapter;
import com.sollaren.koobecaf.misc.LangMenuDelegate;

public class LanguageActivity extends Activity implements LangMenuDelegate {

    private View mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        mainView = findViewById(R.id.language_view);
        initListView();
    }

    @Override
    protected void onResume() {
        // Reapplied on every resume so that a theme colour changed elsewhere shows when the user
        // returns here.
        ThemeManager.setThemeColor(mainView);
        super.onResume();
    }

    private void initListView() {
        LangAdapter adapter = new LangAdapter(this, this);
        ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(adapter);
    }

    /**
     * Re-reads the title string from resources, so the title follows whatever resources are
     * current when it is called.
     */
    public void updateTitle() {
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.languages);
    }

    public void onBackClick(View view) {
        finish();
    }
}
