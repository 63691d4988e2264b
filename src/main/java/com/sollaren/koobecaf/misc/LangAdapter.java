/*
 * Lists the language names held by LanguageHelper, marks the current one with a check image, and
 * switches language when a row is tapped. Each row handles raw touches itself. A press darkens the
 * row, and a release applies the language, refreshes the list so the check moves, and asks the
 * delegate to update its title.
 */
package com.sollaren.koobecaf.misc;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollaren.koobecaf.R;
import com.sollaren.koobecaf.util.LanguageHelper;

public class LangAdapter extends BaseAdapter {

	private String[] list;
	private LayoutInflater inflater;
	private Context context;
	private LangMenuDelegate delegate;
	private LanguageHelper languageHelper;

	public LangAdapter(Context context, LangMenuDelegate delegate) {
		// Labels come from the helper's langNames, so a row's position is also its language index.
		this.list = LanguageHelper.getInstance().langNames;
		this.context = context;
		this.delegate = delegate;
		this.languageHelper = LanguageHelper.getInstance();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed, because the position alone identifies the language.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_langs, parent,
					false);
		}

		final RelativeLayout layoutBack = (RelativeLayout) convertView
				.findViewById(R.id.RelativeLayout1);
		final ImageView imgSelect = (ImageView) convertView
				.findViewById(R.id.imageView1);
		final TextView txt = (TextView) convertView.findViewById(R.id.TextView01);

		// Recycled rows keep their old state, so visibility and background are reset on every bind
		// before the current language's check is shown.
		imgSelect.setVisibility(View.INVISIBLE);
		if (languageHelper.langIndex == position) {
			imgSelect.setVisibility(View.VISIBLE);
		}

		layoutBack.setBackgroundColor(Color.TRANSPARENT);
		txt.setText(list[position]);

		final int pos = position;

		// Each bind sets a new listener, so pos always matches the row's current position.
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					layoutBack.setBackgroundColor(0x88333333);
					break;
				// ACTION_UP falls through to ACTION_CANCEL, so the highlight clears after
				// switching. Returning true consumes every touch on the row.
				case MotionEvent.ACTION_UP:
					switchLanguage(pos);
				case MotionEvent.ACTION_CANCEL:
					layoutBack.setBackgroundColor(Color.TRANSPARENT);
					break;
				}
				return true;
			}
		});

		return convertView;
	}

	/**
	 * The helper's index and locale are updated first, so both the rebind and the delegate's title
	 * update read the new values.
	 */
	private void switchLanguage(int position) {
		languageHelper.updateCurLang(position);
		this.notifyDataSetChanged();
		delegate.updateTitle();
	}
}
