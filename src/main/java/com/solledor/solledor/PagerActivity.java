package com.solledor.solledor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.solledor.login.SolleDorSessionUtils;
import com.solledor.utils.ExceptionHandler;

/**
 * Main screen after login. Its pages are, in this order: 0 TabFragment1 (all cuaqs), 1
 * TabFragment3 (cuaqs of the people followed), 2 TabFragment2 (activity, notifications) and 3
 * TabFragment4 (own profile). The extra "pagina" is that 0-based page; the stored "fragmentinicio"
 * is 1-based and the fragments themselves scroll to it.
 */
public class PagerActivity extends SolleDorMenuParentActivity {

	public ViewPager viewPager;

	TabFragment1 _tabFragment1;
	TabFragment3 _tabFragment3;
	TabFragment4 _tabFragment4;

	/**
	 * True while TabFragment4.onBackPressed runs, because it ends calling onBackPressed here again.
	 */
	private boolean _backInProfileTab = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From the main screen on, an uncaught exception opens ForceClose with its report.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.activity_pager);

		_currentScreenMode = ScreenMode.PAGER_SCREEN;

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new TabFragment1();
				case 1:
					return new TabFragment3();
				case 2:
					return new TabFragment2();
				default:
					return new TabFragment4();
				}
			}

			@Override
			public int getCount() {
				return 4;
			}
		});
		// The four pages stay alive: the fragments keep their lists, look their views up on this
		// activity and scroll the pager while they are being created.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setScreenModeOfPage(position);
				reloadTimelineIfChanged(position);
			}
		});

		showPageOfIntent(getIntent());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		reloadTimelineIfChanged(viewPager.getCurrentItem());
	}

	/**
	 * A follow, a like or a new cuaq set the stored flags of the timelines (1 all, 3 friends); the
	 * timeline shown again then reloads, as its own paging would.
	 */
	private void reloadTimelineIfChanged(int position) {
		SolleDorSessionUtils flags = new SolleDorSessionUtils(getSharedPreferences("SolleDorPrefs", MODE_PRIVATE));
		if (position == 0 && _tabFragment1 != null
				&& (flags.getModifiedStateFragments(1) || flags.getFollowedStateFragments(1))) {
			_tabFragment1.buscarcuaqs();
		} else if (position == 1 && _tabFragment3 != null
				&& (flags.getModifiedStateFragments(3) || flags.getFollowedStateFragments(3))) {
			_tabFragment3.buscarcuaqs();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showPageOfIntent(intent);
	}

	private void showPageOfIntent(Intent intent) {
		int pagina = intent.getIntExtra("pagina", -1);
		if (pagina != -1) {
			viewPager.setCurrentItem(pagina);
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof TabFragment1) {
			_tabFragment1 = (TabFragment1) fragment;
		} else if (fragment instanceof TabFragment3) {
			_tabFragment3 = (TabFragment3) fragment;
		} else if (fragment instanceof TabFragment4) {
			_tabFragment4 = (TabFragment4) fragment;
		}
	}

	/**
	 * The tabs set the screen mode when they are created and resumed, all of them at once, so it is
	 * set again for the visible page once they are done.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				setScreenModeOfPage(viewPager.getCurrentItem());
			}
		});
	}

	private void setScreenModeOfPage(int position) {
		switch (position) {
		case 2:
			_currentScreenMode = ScreenMode.NOTIFICATIONS_SCREEN;
			break;
		case 3:
			_currentScreenMode = ScreenMode.MAIN_PROFILE;
			break;
		default:
			_currentScreenMode = ScreenMode.PAGER_SCREEN;
			break;
		}
		// TabFragment2 sets the notifications title when all the pages are created; the other
		// pages have none.
		_titleView = position == 2 ? getResources().getString(R.string.notifications) : "";
		getSupportActionBar().setTitle(_titleView);
		Log.i("miApp", "Pagina " + position + " en modo " + _currentScreenMode);
	}

	// onClick of the rows and of the profile header: they reach the activity, so they are handed
	// to the tab that shows them.
	public void chronometerClicked(View v) {
		switch (viewPager.getCurrentItem()) {
		case 0:
			_tabFragment1.chronometerClicked(v);
			break;
		case 1:
			_tabFragment3.chronometerClicked(v);
			break;
		default:
			_tabFragment4.chronometerClicked(v);
			break;
		}
	}

	public void FollowButtonClick(View v) {
		if (viewPager.getCurrentItem() == 0) {
			_tabFragment1.FollowButtonClick(v);
		} else {
			_tabFragment4.FollowButtonClick(v);
		}
	}

	public void EditUserClick(View v) {
		_tabFragment4.EditUserClick(v);
	}

	public void clickButtonProfile(View v) {
		_tabFragment4.clickButtonProfile(v);
	}

	/**
	 * The timelines of TabFragment1 (and its suggested users) and TabFragment3 ask this activity
	 * for their photos too, so their rows are redrawn with them.
	 */
	@Override
	protected void updateDataSetsWithPhoto() {
		if (_tabFragment4 != null) {
			_tabFragment4.updateDataSetsWithPhoto();
		}
		if (_tabFragment1 != null) {
			redraw(_tabFragment1._mycuaqsAdapter);
			redraw(_tabFragment1._suggestedAdapter);
		}
		if (_tabFragment3 != null) {
			redraw(_tabFragment3._followedCuaqsAdapter);
		}
	}

	private static void redraw(ArrayAdapter<?> adapter) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The player (PLAY) and the voice nick recorder (REC_NICK) are started by the activity, so their
	 * results come here: the player's to the lists of the "all" and profile tabs, which both open it,
	 * the recorder's to the profile tab. Results of what the tabs start themselves (camera, gallery,
	 * description) reach them through super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if ((requestCode == PLAY || requestCode == REC_NICK) && _tabFragment4 != null) {
			_tabFragment4.onActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == PLAY && _tabFragment1 != null) {
			_tabFragment1.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (_tabFragment4 != null && !_backInProfileTab) {
			_backInProfileTab = true;
			_tabFragment4.onBackPressed();
			_backInProfileTab = false;
		} else {
			super.onBackPressed();
		}
	}
}
