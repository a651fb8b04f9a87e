/*
 * Runs one game test paper: it fetches the paper's question list, shows each question in a
 * fragment picked by its game type, steps through the pages and posts the collected answers. The
 * success callback of loadData fills dataRootList, tags each game with the paper gid and its type,
 * then shows the first entry. Each type's fragment is created once and reused across pages; it is
 * handed the shared answersList, a last-page flag and listeners that call switchToNextPage or
 * submitUserAnswers. currentPageNumber is 1-based, and the submitting flag stops a second submit
 * until a failure clears it.
 */
package com.game;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.game.data.DataRoot;
import com.game.data.GameAnswer;
import com.game.data.GameDetailModel;
import com.game.data.GameInfo;
import com.game.data.GameType;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Network.HTTPMethod.ZCHttpResponseHandler;
import com.zc.szoomclass.Network.HTTPMethod.ZCRestClient;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameMainActivity extends Activity{
	private TextView tvClose;
	private GameInfo gameInfo;//点击游戏包信息
	private String resGid;
	private List<DataRoot> dataRootList;
	
	private TextView tvCurrentGameSort,tvTotalSize;
	/**
	 * Holds the fragment shown now so hideCurrentFragment can hide it before the next one is
	 * shown; onCreate sets it to a plain placeholder, so the first hide has a non-null target.
	 */
	private Fragment curFragment = null;
	private UnknowTypeFragment unknowTypeFragment = null;
	private NodeLineGameFragment nodeLineGameFragment = null;
	private BalloonFragment balloonFragment = null;
	private MakeSentenceFragment makeSentenceFragment = null;//连词成句
	private FillBlanksFragment fillBlanksFragment = null;//填空
	private ReadGameFragment readGameFragment = null;//听力答案判断
	/**
	 * The same list instance is passed to every fragment's setData, so all question types share
	 * one answer store for the whole paper.
	 */
	private List<GameAnswer> answersList;//保存的所有游戏答案
	
	/**
	 * The entry shown is dataRootList.get(currentPageNumber - 1), and a fragment is told it is on
	 * the last page when this equals the total, e.g. page 3 of 3.
	 */
	private int currentPageNumber = 1;//当前游戏页码
	private boolean submitting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_main);
		gameInfo = (GameInfo) getIntent().getSerializableExtra("gameInfo");
		resGid = getIntent().getStringExtra("resGid");
		// Without gameInfo the layout stays up but no views are bound, nothing is loaded and the
		// close button gets no listener.
		if (gameInfo == null)
			return;
		tvClose = (TextView) findViewById(R.id.tv_close);
		tvCurrentGameSort = (TextView) findViewById(R.id.tv_current_game_sort);
		tvTotalSize = (TextView) findViewById(R.id.tv_total_size);
		dataRootList = new ArrayList<DataRoot>();
		curFragment = new Fragment();
		answersList = new ArrayList<GameAnswer>();
		loadData();
		
		tvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GameMainActivity.this.finish();
			}
		});
	}
	
	private void loadData(){
		RequestParams params = new RequestParams();
		params.add("egtp_gid", gameInfo.getGid());
		ZCRestClient.zcGet("EGTestPaper/GetEGTestPaperDetail", params, new ZCHttpResponseHandler() {
			
			@Override
			public void onSuccess(JsonElement json, Gson gson) {
				List<DataRoot> dataList = gson.fromJson(json,new TypeToken<List<DataRoot>>(){}.getType());
				if (dataList == null || dataList.size() == 0)
					return;
				// dataRootList starts empty in onCreate, so after this it holds exactly the
				// entries of this response.
				dataRootList.addAll(dataList);
				
				for (int index = 0; index < dataRootList.size(); index++) {
					DataRoot dataRoot = dataRootList.get(index);
					if (dataRoot == null) {
						continue;
					}
					GameDetailModel game = dataRoot.getGame();
					if (game == null) {
						continue;
					}					
					// Only non-null entries with a game are tagged with the paper gid and their
					// g_type; the others are skipped but stay in the list and still count toward
					// the total.
					game.setGameTypeAndPaperId(gameInfo.getGid(),dataRoot.getG_type());
				}
				
				//设置游戏题目数显示
				if (dataRootList.get(0) != null && dataRootList.get(0).getGame() != null) {
					tvCurrentGameSort.setText("第1题");
					tvTotalSize.setText("/共" + dataRootList.size() + "题");
				}
				
				// Hides the placeholder and then shows entry 0. This runs even when the counter
				// text above was not set, because entry 0 had no game.
				hideCurrentFragment();	
				showCurrentFragment(dataRootList.get(0),dataRootList.size());
			}
			
			@Override
			public void onFailed(int statusCode, int customErrorCode, String errorMsg) {
				// A failure shows only a toast; the activity stays open with an empty list and
				// nothing shown.
				Toast.makeText(GameMainActivity.this, "无法获取到游戏卷，请检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 显示当前对应的游戏Fragment 
	 * @param root
	 * @param totalSize:  游戏题目总数
	 */
	private void showCurrentFragment(DataRoot root,int totalSize) {
		if (root == null) 
			return;
		Fragment targetFragment = null;
		// A g_type with no GameType mapping returns here, so after a hide in the caller no
		// fragment is visible for that page.
		GameType type = GameType.valueToGameType(root.getG_type());
		if (type == null) 
			return;
		switch (type) {
		case GameType_MakeSentence://连词成句
			if (makeSentenceFragment == null) 
				makeSentenceFragment = new MakeSentenceFragment();
			// The last-page flag is currentPageNumber == totalSize, e.g. true on page 5 of 5.
			// Listeners are set again on every show, so the reused fragment always calls back into
			// this activity.
			makeSentenceFragment.setData(root.getGame(), currentPageNumber == totalSize?true:false,answersList,gameInfo.getAns_pattern());
			makeSentenceFragment.setSubmitData(new MakeSentenceFragment.SubmitListener() {
				
				@Override
				public void submitData(List<GameAnswer> paramList) {
					submitUserAnswers(paramList);
				}
			});
			makeSentenceFragment.setNextToPageListener(new MakeSentenceFragment.NextToPageListener() {
				
				@Override
				public void nextToPage() {
					switchToNextPage();
				}
			});
			targetFragment = makeSentenceFragment;
			break;
		case GameType_Link:
			if (nodeLineGameFragment == null)
				nodeLineGameFragment = new NodeLineGameFragment();
			nodeLineGameFragment.setData(root.getGame(), currentPageNumber == totalSize?true:false,answersList,gameInfo.getAns_pattern());
			nodeLineGameFragment.setNextToPageListener(new NodeLineGameFragment.NextToPage() {
				
				@Override
				public void nextToPage() {
					switchToNextPage();
				}
			});
			nodeLineGameFragment.setSubmitData(new NodeLineGameFragment.SubmitListener() {
				
				@Override
				public void submitData(List<GameAnswer> paramList) {
					submitUserAnswers(paramList);
				}
			});
			targetFragment = nodeLineGameFragment;
			break;
		case GameType_BankedCloze:
			if (fillBlanksFragment == null) 
				fillBlanksFragment = new FillBlanksFragment();
			fillBlanksFragment.setData(root.getGame(), currentPageNumber == totalSize?true:false,answersList,gameInfo.getAns_pattern());
			fillBlanksFragment.setNextToPageListener(new FillBlanksFragment.NextToPageListener() {
				
				@Override
				public void nextToPage() {
					switchToNextPage();
				}
			});
			fillBlanksFragment.setSubmitData(new FillBlanksFragment.SubmitListener() {
				
				@Override
				public void submitData(List<GameAnswer> paramList) {
					submitUserAnswers(paramList);
				}
			});
			targetFragment = fillBlanksFragment;
			break;
		case GameType_Circle:
			if (balloonFragment == null) 
				balloonFragment = new BalloonFragment();
			balloonFragment.setData(root.getGame(), currentPageNumber == totalSize?true:false,answersList,gameInfo.getAns_pattern());
			balloonFragment.setNextToPageListener(new BalloonFragment.NextToPage() {
				
				@Override
				public void nextToPage() {
					switchToNextPage();
				}
			});
			balloonFragment.setSubmitData(new BalloonFragment.SubmitListener() {
				
				@Override
				public void submitData(List<GameAnswer> paramList) {
					submitUserAnswers(paramList);
				}
			});
			targetFragment = balloonFragment;
			break;
		case GameType_Listen:
			if (readGameFragment == null) 
				readGameFragment = new ReadGameFragment();
			readGameFragment.setData(root.getGame(), currentPageNumber == totalSize?true:false,answersList,gameInfo.getAns_pattern());
			readGameFragment.setNextToPageListener(new ReadGameFragment.NextToPageListener() {
				
				@Override
				public void nextToPage() {
					switchToNextPage();
				}
			});
			readGameFragment.setSubmitData(new ReadGameFragment.SubmitListener() {
				
				@Override
				public void submitData(List<GameAnswer> paramList) {
					submitUserAnswers(paramList);
				}
			});
			targetFragment = readGameFragment;
			break;
		// Types not handled above get a placeholder fragment with no data and no listeners, so it
		// offers no way to go to the next page or submit.
		default:
			if (unknowTypeFragment == null)
				unknowTypeFragment = new UnknowTypeFragment();
			targetFragment = unknowTypeFragment;
			break;
		}
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// The first show of a type adds its fragment into frameLayout; later pages of the same
		// type reuse the attached instance and only show it. commitAllowingStateLoss lets the
		// commit go through even if the network callback arrives after the activity state was
		// saved.
		if (!targetFragment.isAdded()) {
			fragmentTransaction.add(R.id.frameLayout, targetFragment).commitAllowingStateLoss();
		} else {
			fragmentTransaction.show(targetFragment).commitAllowingStateLoss();
		}

		curFragment = targetFragment;
	}
	
	/**
	 * 隐藏当前Fragment 
	 */
	private void hideCurrentFragment(){
		if (curFragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.hide(curFragment).commitAllowingStateLoss();
			// Cleared so a second call before the next show does nothing.
			curFragment = null;
		}
	}
	
	/**
	 * 跳转到下一页游戏
	 */
	private void switchToNextPage(){
		// Stops at the last page: with 4 entries, a call on page 4 leaves everything unchanged.
		if (currentPageNumber < dataRootList.size()) {
			currentPageNumber += 1;
			tvCurrentGameSort.setText("第" + currentPageNumber + "题");
			hideCurrentFragment();	
			// After the increment, page 2 shows dataRootList.get(1).
			showCurrentFragment(dataRootList.get(currentPageNumber-1),dataRootList.size());
		}
	}
	
	/**
	 * 提交用户答案 
	 * @param paramList：所有用户答案
	 */
	private void submitUserAnswers(List<GameAnswer> paramList){
		// Blocks repeated submits; the flag is cleared only in onFailed, because on success the
		// activity finishes.
		if (submitting)
			return;
		submitting = true;
		List<Map<String, String>> ansMapList = new ArrayList<Map<String,String>>();
		int totalSpendTime = 0;
		for (GameAnswer gameAnswer : paramList) {
			//每个单个游戏答案
			Map<String, String> ansMap = new HashMap<String, String>();
			ansMap.put("game_gid", gameAnswer.getGameGid());
			ansMap.put("user_gid", DataContainer.accountGid());
			StringBuilder ansStrBuilder = new StringBuilder();
			// Joins the answer parts with "@#" between them and none after the last, e.g.
			// ["a","b","c"] gives "a@#b@#c"; a null or empty list gives "".
			for (int j = 0; gameAnswer.getAnsContentList() != null && j < gameAnswer.getAnsContentList().size(); j++) {
				if (gameAnswer.getAnsContentList() != null) {
					ansStrBuilder.append(gameAnswer.getAnsContentList().get(j));
					if (j < gameAnswer.getAnsContentList().size() - 1) {
						ansStrBuilder.append("@#");
					}
				}
			}
			ansMap.put("ans_content", ansStrBuilder.toString());
			ansMap.put("spend_time", String.valueOf(gameAnswer.getSpendTime()));
			//每个游戏的总时间累加
			totalSpendTime += gameAnswer.getSpendTime();
			ansMapList.add(ansMap);
		}
		// The per-answer maps, each with game gid, user gid, joined content and spend time, are
		// sent as one JSON array string in "data", alongside the class, paper and user gids.
		String dataJsonStr =  new Gson().toJson(ansMapList);
		RequestParams params = new RequestParams();
		params.add("data", dataJsonStr);
		params.add("class_gid", DataContainer.zcClassGid());
		params.add("paper_gid", gameInfo.getGid());
		params.add("user_gid", DataContainer.accountGid());
		params.put("spend_time", totalSpendTime);
		ZCRestClient.zcPost("EGTPAnswer/SubmitAnswer",params, new ZCHttpResponseHandler() {
			
			@Override
			public void onSuccess(JsonElement json, Gson gson) {
				Toast.makeText(GameMainActivity.this, "提交给老师成功!", Toast.LENGTH_LONG).show();
				// Closes the game after a successful submit; submitting stays true, so nothing can
				// resend before it closes.
				finish();
			}
			
			@Override
			public void onFailed(int statusCode, int customErrorCode, String errorMsg) {
				submitting = false;
				Toast.makeText(GameMainActivity.this, "提交给老师失败!", Toast.LENGTH_LONG).show();
			}
		});
	}

}
