/*
 * Shows a four-page swipeable intro with indicator dots and a close button. onCreateView inflates
 * the layout, then initDataSource builds one page view per slide into list, initPager binds those
 * views to the pager, and initDots picks the dot views. Changing page moves the highlighted dot,
 * tracked by curIndex. The close button hands this fragment to the static switcher.
 */
package com.sollaren.koobecaf.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollaren.koobecaf.R;

import java.util.ArrayList;
import java.util.List;

public class IntroFragment extends Fragment {

	private ImageView[] dots;
	private int curIndex;
	private int[] titles;
	private int[] subtitles;
	private int[] intropics;
	private int[] introcolors;
	private List<View> list = new ArrayList<View>();
	private LinearLayout dotLayout;
	private ViewPager viewPager;
	/**
	 * Static, so it is shared by every instance and replaced by each newInstance call.
	 */
	private static FragmentSwitcher switcher;

	public static IntroFragment newInstance(FragmentSwitcher fragmentSwitcher) {
		switcher = fragmentSwitcher;
		return new IntroFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_intro, container, false);

		dotLayout = (LinearLayout) v.findViewById(R.id.point_layout);
		viewPager = (ViewPager) v.findViewById(R.id.viewPager);

		v.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switcher.removeFragment(IntroFragment.this);
			}
		});

		// initDots must run after initDataSource, because it sizes the dot array from list.
		initDataSource(inflater);
		initPager();
		initDots();
		return v;
	}

	/**
	 * Each page is inflated with a null parent, so the lint warning for root-less inflation is
	 * suppressed.
	 */
	@SuppressLint("InflateParams")
	private void initDataSource(LayoutInflater inflater) {
		titles = new int[4];
		subtitles = new int[4];
		intropics = new int[4];
		introcolors = new int[4];

		titles[0] = R.string.intro_title0;
		titles[1] = R.string.intro_title1;
		titles[2] = R.string.intro_title2;
		titles[3] = R.string.intro_title3;

		subtitles[0] = R.string.intro_subtitle0;
		subtitles[1] = R.string.intro_subtitle1;
		subtitles[2] = R.string.intro_subtitle2;
		subtitles[3] = R.string.intro_subtitle3;

		intropics[0] = R.drawable.intro1;
		intropics[1] = R.drawable.intro2;
		intropics[2] = R.drawable.intro3;
		intropics[3] = R.drawable.intro4;

		introcolors[0] = 0xFF3499C3;
		introcolors[1] = 0xFF3499C3;
		introcolors[2] = 0xFF3499C3;
		introcolors[3] = 0xFF3499C3;

		// Page i takes the i-th title, subtitle, picture and colour. All four colours are the
		// same.
		for (int i = 0; i < 4; i++) {
			RelativeLayout ll = (RelativeLayout) inflater.inflate(R.layout.layout_welcome_shower, null);
			ll.setBackgroundColor(introcolors[i]);
			ImageView iv = (ImageView) ll.findViewById(R.id.imageView1);
			TextView tv1 = (TextView) ll.findViewById(R.id.textView1);
			TextView tv2 = (TextView) ll.findViewById(R.id.textView2);
			iv.setImageResource(intropics[i]);
			tv1.setText(titles[i]);
			tv2.setText(subtitles[i]);
			list.add(ll);

			// Only the second page widens its image to match its parent.
			if (i == 1) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
				lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				iv.setLayoutParams(lp);
			}
		}
	}

	private void initPager() {
		viewPager.setAdapter(pagerAdapter);
		// Only onPageSelected is used, to move the highlighted dot. The scroll callbacks are left
		// empty.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setDots(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * dotLayout must have at least one ImageView child per page. Every dot is first dimmed, then
	 * dot 0 is lit to match the pager's start page.
	 */
	private void initDots() {
		dots = new ImageView[list.size()];

		for (int i = 0; i < list.size(); i++) {
			dots[i] = (ImageView) dotLayout.getChildAt(i);
			dots[i].setBackgroundResource(R.drawable.guide_page_point2);
		}

		curIndex = 0;
		dots[curIndex].setBackgroundResource(R.drawable.guide_page_point1);
	}

	/**
	 * Ignores positions outside 0..size-1 and the page already marked. For example, going from
	 * page 0 to page 2 lights dot 2, dims dot 0 and sets curIndex to 2.
	 */
	private void setDots(int position) {
		if (position < 0 || position > list.size() - 1 || curIndex == position) {
			return;
		}

		dots[position].setBackgroundResource(R.drawable.guide_page_point1);
		dots[curIndex].setBackgroundResource(R.drawable.guide_page_point2);

		curIndex = position;
	}

	/**
	 * Each page view is its own key object, so isViewFromObject compares by identity. destroyItem
	 * only detaches the view, which lets instantiateItem add it again later.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}
	};
}
