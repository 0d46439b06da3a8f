/*
 * Shows a grid of installed games taken from a fixed set of package names, with a button that
 * hands off through JumpToCMHelper. onCreate inflates the layout and then runs initView, which
 * finds the views and wires the listeners, before initGameData. initGameData fills mLocalGameList
 * and builds a GameGridAdapter over that same list. Grid taps, the button and both back paths
 * report through one shared cmlite_booster_click instance, each with its own byte value. If none
 * of the listed packages is installed, one fallback entry with a bundled icon is shown, so the
 * grid is never empty.
 */
package com.alterel.ui.gameboost;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.boost.R;
import com.alterel.common.Commons;
import com.alterel.func.cache.BitmapLoader;
import com.alterel.func.cache.LabelNameUtil;
import com.alterel.processcleaner.EventBasedTitleActivity;
import com.alterel.ui.boost.report.cmlite_booster_click;
import com.alterel.ui.boost.report.cmlite_booster_show;
import com.alterel.ui.widget.FlatTitleLayout;
import com.alterel.util.JumpToCMHelper;
import com.ixvatra.security.util.ColorGradual;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Listens both to its own button clicks and to clicks on the FlatTitleLayout title bar, so one
 * instance serves as the listener for both.
 */
public class GameBoostActivity extends EventBasedTitleActivity implements View.OnClickListener, FlatTitleLayout.OnTitleClickListener{
	private View mRootView = null;
	private ColorGradual mColorGradual = null;
	private FlatTitleLayout mFlatTitleLayout = null;
	private TextView mTvGameStatus = null;
	private Button mBoostBtn = null;
	private GridView mGridView = null;
	private TextView mTvNoGame = null;
	/**
	 * Shared by every click handler here and also used for the show call in onCreate, so all
	 * reports from this screen go through one object.
	 */
	private cmlite_booster_click mClickReport = new cmlite_booster_click();
	/**
	 * Filled once by loadLocalData. GameGridAdapter keeps this same list reference rather than a
	 * copy of it.
	 */
	private List<GameModel> mLocalGameList = new ArrayList<GameModel>();
	// package names of popular games that are shown when installed
	private static HashSet<String> mTopGamesSet = new HashSet<String>();
	static {
		// HashSet does not keep insertion order, so the grid order does not follow the order of
		// these lines. A repeated name would collapse into a single entry.
		mTopGamesSet.add("com.king.candycrushsaga");
		mTopGamesSet.add("com.kiloo.subwaysurf");
		mTopGamesSet.add("com.supercell.clashofclans");
		mTopGamesSet.add("com.king.candycrushsodasaga");
		mTopGamesSet.add("com.imangi.templerun2");
		mTopGamesSet.add("com.king.farmheroessaga");
		mTopGamesSet.add("com.fingersoft.hillclimb");
		mTopGamesSet.add("com.outfit7.mytalkingtomfree");
		mTopGamesSet.add("me.pou.app");
		mTopGamesSet.add("com.umonistudio.tile");
		mTopGamesSet.add("com.midasplayer.apps.bubblewitchsaga2");
		mTopGamesSet.add("com.king.petrescuesaga");
		mTopGamesSet.add("com.supercell.hayday");
		mTopGamesSet.add("com.miniclip.eightballpool");
		mTopGamesSet.add("com.skgames.trafficracer");
		mTopGamesSet.add("com.ansangha.drdriving");
		mTopGamesSet.add("com.halfbrick.fruitninjafree");
		mTopGamesSet.add("com.mojang.minecraftpe");
		mTopGamesSet.add("com.mobilityware.solitaire");
		mTopGamesSet.add("com.midasplayer.apps.diamonddiggersaga");
		mTopGamesSet.add("com.rovio.angrybirds");
		mTopGamesSet.add("com.estoty.game2048");
		mTopGamesSet.add("com.zynga.wwf2.free");
		mTopGamesSet.add("com.gameloft.android.ANMP.GloftDMHM");
		mTopGamesSet.add("com.dotgears.flappybird");
		mTopGamesSet.add("com.outfit7.talkingtom2free");
		mTopGamesSet.add("de.lotum.whatsinthefoto.us");
		mTopGamesSet.add("com.supercell.boombeach");
		mTopGamesSet.add("com.octro.teenpatti");
		mTopGamesSet.add("com.imangi.templerun");
		mTopGamesSet.add("com.linecorp.LGGRTHN");
		mTopGamesSet.add("net.mobigame.zombietsunami");
		mTopGamesSet.add("air.au.com.metro.DumbWaysToDie");
		mTopGamesSet.add("air.com.sgn.cookiejam.gp");
		mTopGamesSet.add("com.bigduckgames.flow");
		mTopGamesSet.add("com.shootbubble.bubbledexlue");
		mTopGamesSet.add("com.disney.TempleRunOz.goo");
		mTopGamesSet.add("com.gameloft.android.ANMP.GloftA8HM");
		mTopGamesSet.add("com.ketchapp.stickhero");
		mTopGamesSet.add("com.wordmobiles.bikeRacing");
		mTopGamesSet.add("com.ea.game.pvz2_row");
		mTopGamesSet.add("com.theonegames.gunshipbattle");
		mTopGamesSet.add("com.nekki.shadowfight");
		mTopGamesSet.add("com.forthblue.pool");
		mTopGamesSet.add("com.halfbrick.jetpackjoyride");
		mTopGamesSet.add("com.fgol.HungrySharkEvolution");
		mTopGamesSet.add("uk.co.aifactory.chessfree");
		mTopGamesSet.add("com.ea.game.fifa15_row");
		mTopGamesSet.add("com.droidhen.game.racingmoto");
		mTopGamesSet.add("com.rovio.angrybirdstransformers");
		mTopGamesSet.add("com.mediocre.smashhit");
		mTopGamesSet.add("com.rovio.angrybirdsrio");
		mTopGamesSet.add("com.gameloft.android.ANMP.GloftSIHM");
		mTopGamesSet.add("com.ea.games.r3_row");
		mTopGamesSet.add("com.ea.game.pvzfree_row");
		mTopGamesSet.add("com.igg.castleclash");
		mTopGamesSet.add("com.zeptolab.ctr2.f2p.google");
		mTopGamesSet.add("com.gameloft.android.ANMP.GloftCAHM");
		mTopGamesSet.add("com.weplaydots.twodotsandroid");
		mTopGamesSet.add("com.outfit7.talkingtom");
		mTopGamesSet.add("com.kiragames.unblockmefree");
		mTopGamesSet.add("com.zynga.FarmVille2CountryEscape");
		mTopGamesSet.add("com.digiplex.game");
		mTopGamesSet.add("com.ea.game.maddenmobile15_row");
		mTopGamesSet.add("com.glu.deerhunt2");
		mTopGamesSet.add("com.gamestar.perfectpiano");
		mTopGamesSet.add("com.disney.frozensaga_goo");
		mTopGamesSet.add("com.zynga.livepoker");
		mTopGamesSet.add("com.threed.bowling");
		mTopGamesSet.add("com.wordsmobile.zombieroadkill");
		mTopGamesSet.add("com.julian.fastracing");
		mTopGamesSet.add("com.sega.sonicdash");
		mTopGamesSet.add("com.zynga.words");
		mTopGamesSet.add("com.tinyco.familyguy");
		mTopGamesSet.add("com.smule.magicpiano");
		mTopGamesSet.add("com.king.pyramidsolitairesaga");
		mTopGamesSet.add("com.midasplayer.apps.papapearsaga");
		mTopGamesSet.add("com.rovio.angrybirdsseasons");
		mTopGamesSet.add("com.doodle.turboracing3d");
		mTopGamesSet.add("com.rovio.angrybirdsgo");
		mTopGamesSet.add("com.batteryacid.highwayrider");
		mTopGamesSet.add("es.socialpoint.DragonCity");
		mTopGamesSet.add("com.robtopx.geometryjumplite");
		mTopGamesSet.add("com.topfreegames.bikeracefreeworld");
		mTopGamesSet.add("com.natenai.glowhockey");
		mTopGamesSet.add("com.scottgames.fnaf2demo");
		mTopGamesSet.add("com.quelaba.sopaletras");
		mTopGamesSet.add("com.nekki.vector");
		mTopGamesSet.add("com.etermax.preguntados.lite");
		mTopGamesSet.add("com.leftover.CoinDozer");
		mTopGamesSet.add("com.jellybtn.cashkingmobile");
		mTopGamesSet.add("com.sgn.pandapop.gp");
		mTopGamesSet.add("com.com2us.smon.normal.freefull.google.kr.android.common");
		mTopGamesSet.add("com.outfit7.talkinggingerfree");
		mTopGamesSet.add("com.mobilityware.spider");
		mTopGamesSet.add("com.hcg.cok.gp");
		mTopGamesSet.add("com.ketchapp.circle");
	}

	/**
	 * Builds an explicit Intent with no extras or flags and starts this screen from the given
	 * context.
	 */
	public static void intent(Context cxt) {
		Intent i = new Intent(cxt, GameBoostActivity.class);
		cxt.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_boost_layout);
		// initView must run first, because initGameData uses mGridView, mTvGameStatus, mBoostBtn
		// and mRootView, which are all still null until initView assigns them.
		initView();
		initGameData();
		// Both reports pass the value 1. The second uses a fresh cmlite_booster_show instance that
		// is not kept.
		mClickReport.show((byte) 1);
		new cmlite_booster_show().show((byte) 1);
	}

	private void initView() {
		mRootView = findViewById(R.id.root_layout);
		mFlatTitleLayout = (FlatTitleLayout)findViewById(R.id.game_boost_title);
		mFlatTitleLayout.setTitle(getString(R.string.game_boost_title));
		mFlatTitleLayout.setOnTitleClickListener(this);
		// INVISIBLE hides the menu but still reserves its space in the title bar, unlike GONE.
		mFlatTitleLayout.setMenuVisibility(View.INVISIBLE);
		mTvGameStatus = (TextView)findViewById(R.id.game_boost_status_tv);
		mBoostBtn = (Button)findViewById(R.id.data_clean_click_button);
		mBoostBtn.setOnClickListener(this);
		mBoostBtn.setBackgroundResource(R.drawable.bottom_btn_green_pressed_bg);
		mBoostBtn.setTextColor(Color.WHITE);
		mGridView = (GridView)findViewById(R.id.game_gridview);
		mTvNoGame = (TextView)findViewById(R.id.no_games_layout);
		// Tapping a game only sends a report with value 2. Nothing is launched for the tapped
		// package.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				mClickReport.clickThenReport((byte) 2);
			}
		});
	}

	private void initGameData() {
		loadLocalData();
		// Sets the header before the adapter is attached. The header does not read the list, so
		// this order does not change its result.
		updateGameHeadStatus();
		GameGridAdapter adapter = new GameGridAdapter(this, mLocalGameList);
		mGridView.setAdapter(adapter);
	}

	private void updateGameHeadStatus() {
		// Always shows the grid and hides the no-games text. That is consistent because
		// loadLocalData guarantees at least one entry.
		initColorGradual(ColorGradual.BG_LEVEL_PERFECT_BLUE);
		mGridView.setVisibility(View.VISIBLE);
		mTvNoGame.setVisibility(View.GONE);
		String titleStr = getString(R.string.game_boost_head_layout_count);
		// The button is given an empty label here, so any text it showed from the layout is
		// cleared.
		String buttonStr = "";
		mTvGameStatus.setText(titleStr);
		mBoostBtn.setText(buttonStr);
	}

	private void intentToCm(){
		JumpToCMHelper.openCm("gamebox",this);
	}

	/**
	 * Creates a new ColorGradual on each call and binds a callback that repaints mRootView.
	 * mRootView must already be assigned, or the callback would hit null.
	 */
	private void initColorGradual(int colorLevel) {
		mColorGradual = new ColorGradual();
		mColorGradual.bindCallBack(new ColorGradual.RefreshColorCallBack() {
			@Override
			public void refreshColor(int color) {
				mRootView.setBackgroundColor(color);
			}
		});
		mColorGradual.setColorByLevel(colorLevel);
	}

	@Override
	public void onTitleClick(FlatTitleLayout.ClickType type) {
		// Only the BACK type is handled. It reports value 4 and finishes, which matches the
		// onBackPressed path.
		switch (type) {
			case BACK:
				mClickReport.clickThenReport((byte) 4);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Reports before calling super so the event is sent before the activity starts finishing.
		mClickReport.clickThenReport((byte) 4);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// The boost button is the only view registered with this listener in initView. Other ids
		// fall through to default and do nothing.
		switch (v.getId()) {
			case R.id.data_clean_click_button:
				mClickReport.clickThenReport((byte) 3);
				intentToCm();
				break;
			default:
				break;
		}
	}

	/**
	 * Declared as an inner class rather than a static one so the constructor can call the
	 * activity's getApplicationContext. A resId of -1 means the icon must be loaded from the
	 * installed package.
	 */
	private class GameModel {
		public String pkgName;
		public String title;
		public int resId;

		public GameModel(String pkg, String title, int resid) {
			pkgName = pkg;
			// A null or empty title is resolved to the installed app's label through
			// LabelNameUtil, using the package info from Commons.
			if (TextUtils.isEmpty(title)) {
				this.title = LabelNameUtil.getInstance().getLabelNameOut(pkg,
						Commons.getPackageInfo(getApplicationContext(), pkg));
			} else {
				this.title = title;
			}
			resId = resid;
		}
	}

	private void loadLocalData() {
		// Keeps only non-empty names whose package Commons reports as installed. Each installed
		// game is added with no title and resId -1.
		for (String str : mTopGamesSet) {
			if (!TextUtils.isEmpty(str) && Commons
					.isHasPackage(getApplicationContext(), str)) {
				mLocalGameList.add(new GameModel(str, null, -1));
			}
		}
		// Example: with none of the listed games installed, the list stays empty, so one Candy
		// Crush Saga entry is added with a bundled drawable. Its resId is not -1, so the adapter
		// draws that drawable directly instead of asking BitmapLoader.
		if (mLocalGameList.size() == 0){
			mLocalGameList.add(new GameModel("com.king.candycrushsaga", "Candy Crush Saga", R.drawable.game_icon_));
		}
	}

	private class GameGridAdapter extends BaseAdapter {
		private Context mContext;
		private List<GameModel> mList;

		public GameGridAdapter(Context mContext, List<GameModel> mList) {
			this.mContext = mContext;
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position at or past the end of the list instead of throwing.
			return mList != null && position < mList.size() ? mList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so ids are stable only while the list order does not
			// change.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard view-holder reuse: a new cell is inflated and tagged with its holder, and a
			// recycled cell gets its holder back from the tag, so findViewById runs once per cell.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.adapter_game_grid_item_layout, null);
				holder = new ViewHolder();
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.game_icon);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.game_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// set default icon
			holder.iconView.setImageResource(R.drawable.broken_file_icon);
			if (mList != null && mList.size() > position) {
				GameModel info = mList.get(position);
				if (info == null) {
					convertView = null;
					return convertView;
				}
				if (info != null) {
					ImageView iconView = holder.iconView;
					// When resId is not -1 the bundled drawable is used. Otherwise BitmapLoader
					// fetches the icon of the installed package named by pkgName.
					if (info.resId != -1) {
						iconView.setImageDrawable(getResources().getDrawable(info.resId));
					} else {
						BitmapLoader.getInstance().loadDrawable(iconView
								, info.pkgName, BitmapLoader.TaskType.INSTALLED_APK);
					}
				}
				// The title is either the label looked up when the model was built or the fixed
				// name of the fallback entry.
				holder.nameView.setText(info.title);
			}
			// Every returned cell is made focusable before it is handed to the grid.
			convertView.setFocusable(true);
			return convertView;
		}

		private class ViewHolder {
			private ImageView iconView;
			private TextView nameView;
		}
	}
}
