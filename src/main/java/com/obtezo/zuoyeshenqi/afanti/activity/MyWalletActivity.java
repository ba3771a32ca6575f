/*
 * Shows the user's wallet: a balance header, a monthly card panel, a lucky coupon panel and a
 * pull-to-refresh list of expense records. onCreate only inflates the layout and binds views. Each
 * onResume starts a balance fetch and reruns setupViews, which resets the expense list, wires the
 * refresh handlers, checks login state and re-registers the balance listener. Expense pages are
 * requested through LoadExpensesTask, and refreshAdapter pushes the list and the filter and mode
 * fields into one WalletAdapter, created on first use. Anonymous users get a login prompt instead
 * of the list.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.adapter.WalletAdapter;
import com.obtezo.zuoyeshenqi.afanti.application.AppConfig;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.network.BalanceFetchTask;
import com.obtezo.zuoyeshenqi.afanti.utils.CashBalanceListener;
import com.obtezo.zuoyeshenqi.afanti.utils.Expense;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.ListRefreshHelper;
import com.obtezo.zuoyeshenqi.afanti.utils.LoginPromptDialog;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MyWalletActivity extends BaseActivity
{
	private final String TAG = "MyWalletActivity";
	RelativeLayout titleLayout;						//我的钱包标题
	RelativeLayout vipPanelLayout;					//月卡的面板
	RelativeLayout luckmoneyLayout;					//幸运券面板
	private LinearLayout tipsLayout;
	TextView useLifeText;							//有效天数
	TextView countDownDateText;						//距离到账的时间
	TextView luckmoneyAmountText;					//可用幸运券金额
	TextView headAmountText;				        //头部的乐币余额
	private TextView goTutorText;						//立即去问答
	private TextView goPrepaidText;						//立即预约
	private ImageView tipsImage;						//提示图片

	PullToRefreshListView chargeListView;			//充值记录项
	private Button footerButton;
	WalletAdapter adapter;							//充值记录项的适配器
	/**
	 * Expense records shown in the list. The list is replaced with a new empty one on every
	 * resume, and the id of its last element drives paging.
	 */
	List<Expense> expenses;
	ListRefreshHelper refreshHelper;
	boolean isTutor = false;                        //是否为家教生
	/**
	 * While this is true, loadExpenses starts no task, so overlapping loads are skipped.
	 */
	boolean isLoading = false;

	int listMode;								   //记录模式
	int sortType;
	int expenseType;                                //收入支出类型
	String filterKey;									//筛选项
	private CashBalanceListener balanceListener;

	//刷新和加载更多的模式
	static final int REFRESH_MODE =34;
	static final int LOAD_MORE_MODE =33;

	/**
	 * Copies the activity's filter, sort, mode and tutor fields into the adapter. Both paths of
	 * refreshAdapter call it, so a reused adapter never keeps old settings.
	 */
	private void bindAdapterState() {
		adapter.setExpenseType(expenseType);
		adapter.setTutor(isTutor);
		adapter.setFilterKey(filterKey);
		adapter.setSortType(sortType);
		adapter.setListMode(listMode);
	}


	final void setupTutorEntry() {
		tipsImage.setBackgroundResource(R.drawable.go_tutor);
		// The tips image is always set, but the label and click handler are installed only when
		// tutoring is enabled in AppConfig.
		if (AppConfig.tutorEnabled) {
			goTutorText.setText(R.string.go_to_tutor);
			goTutorText.setOnClickListener(new GoTutorClickListener(this));
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 64 reloads login state and expenses; any other result leaves the
		// screen as it is.
		if (resultCode == 64) {
			refreshWalletState();
		}
	}

	/**
	 * 刷新钱包状态
	 */
	private void refreshWalletState() {
		if(LeshangxueApplication.getInstance().getLoginStatus() == ObtezoUtils.LoginStatus.ANONYMOUS_USER_S){
			// This check tests only footerButton, but the footer and the list are toggled together
			// because bindViews sets both.
			if(footerButton!=null) {
				footerButton.setVisibility(View.INVISIBLE);
				chargeListView.setVisibility(View.INVISIBLE);
			}
			LoginPromptDialog loginPromptDialog = new LoginPromptDialog(this);
			loginPromptDialog.setCallback(new LoginPromptCallback(this));
			loginPromptDialog.show();

		} else {
			if(footerButton!=null) {
				footerButton.setVisibility(View.VISIBLE);
				chargeListView.setVisibility(View.VISIBLE);
			}
			// A logged-in user gets the first page, passed as marker 0.
			new LoadExpensesTask(this).execute(0);
		}

	}

	/**
	 * mode must be REFRESH_MODE or LOAD_MORE_MODE; any other value does nothing. Load-more passes
	 * the id of the last loaded expense as the paging marker, so if the last record has id 120 the
	 * task runs with 120. With a null or empty list it falls back to 0, the same as a refresh.
	 */
	void loadExpenses(int mode){
		if(!isLoading) {
			if (mode == LOAD_MORE_MODE) {
				if(expenses != null&&expenses.size()>0) {
					int marker = expenses.get(expenses.size()-1).getId();
					new LoadExpensesTask(this).execute(marker);
				}else{
					new LoadExpensesTask(this).execute(0);
				}
			}
			if (mode == REFRESH_MODE) {
				new LoadExpensesTask(this).execute(0);
			}
		}
	}

	final void setEmptyState(boolean empty) {
		// Only the empty case changes visibility; passing false leaves the views as they are.
		if (empty) {
			chargeListView.setVisibility(View.GONE);
			titleLayout.setVisibility(View.VISIBLE);
			tipsLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * true swaps the list and footer for a clickable tips panel. false restores the list and
	 * removes that click handler, so the hidden panel no longer reacts to taps.
	 */
	final void setPrepaidMode(boolean empty) {
		if (empty) {
			tipsLayout.setVisibility(View.VISIBLE);
			tipsImage.setBackgroundResource(R.drawable.question_square_noweb);
			goPrepaidText.setVisibility(View.GONE);
			chargeListView.setVisibility(View.GONE);
			footerButton.setVisibility(View.GONE);
			tipsLayout.setOnClickListener(new PrepaidClickListener(MyWalletActivity.this));
		}else{
			tipsLayout.setVisibility(View.GONE);
			tipsImage.setBackgroundResource(R.drawable.go_prepaid);
			goPrepaidText.setVisibility(View.VISIBLE);
			chargeListView.setVisibility(View.VISIBLE);
			footerButton.setVisibility(View.VISIBLE);
			tipsLayout.setOnClickListener(null);
		}
	}


	/**
	 * 绑定控件
	 */
	private void bindViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.rlTitle);
		vipPanelLayout = (RelativeLayout) findViewById(R.id.rlVipPannel);
		tipsLayout = (LinearLayout) findViewById(R.id.llTipsImage);
		useLifeText = (TextView) findViewById(R.id.tvUseLife);
		countDownDateText = (TextView) findViewById(R.id.tvCountDownDate);
		chargeListView = (PullToRefreshListView) findViewById(R.id.lvChargeList);
		footerButton = (Button) findViewById(R.id.btnMyWalletFooter);
		goTutorText = (TextView) findViewById(R.id.tvGoPrepaidOrTutor);
		tipsImage = (ImageView) findViewById(R.id.imvTipsImage);
		headAmountText = (TextView) findViewById(R.id.tvHeadAmount);
		goPrepaidText = (TextView) findViewById(R.id.tvGoPrepaidOrTutor);
		luckmoneyLayout = (RelativeLayout) findViewById(R.id.rlUseableLuckmoney);
		luckmoneyAmountText = (TextView) findViewById(R.id.tvLuckmoneyAmount);
	}

	/**
	 * 进行基本设置
	 */
	private void setupViews() {
		// A fresh list on each resume, so records from the previous visit are dropped before
		// reloading.
		expenses = new ArrayList<>();
		setupRefresh();
		refreshWalletState();
		footerButton.setOnClickListener(new FooterClickListener(this));
		vipPanelLayout.setOnClickListener(new VipPanelClickListener(this));
		luckmoneyLayout.setOnClickListener(new LuckmoneyClickListener(this));
		registerBalanceListener();
	}

	private void registerBalanceListener() {
		// setupViews runs on every resume, so the old listener is removed first and only one stays
		// registered. The new listener is then called once with the current balance, so the header
		// is filled without waiting for a change.
		UserInfo.getInstance().removeOnCashBalanceChangeListener(balanceListener);
		balanceListener = new CashBalanceListenerImpl(this);
		UserInfo.getInstance().addOnCashBalanceChangeListener(balanceListener);
		balanceListener.onCashBalanceChanged(UserInfo.getInstance().getCashBalance());
	}

	/**
	 * 设置充值记录项的下拉刷新上拉更多
	 */
	private void setupRefresh() {
		// BOTH allows a pull-down refresh and a pull-up load-more on the same list.
		this.chargeListView.setMode(PullToRefreshBase.Mode.BOTH);
		this.chargeListView.setOnRefreshListener(new ChargeListRefreshListener(this));
		refreshHelper = new ListRefreshHelper(chargeListView);
	}

	final void refreshAdapter() {
		// The adapter is created and attached only once; later calls reuse it and just notify it
		// that the data changed.
		if(adapter == null) {
			adapter = new WalletAdapter(this);
			adapter.setExpenses(expenses);
			bindAdapterState();
			chargeListView.setAdapter(adapter);
		}else{
			adapter.setExpenses(expenses);
			bindAdapterState();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        setTitleText("我的钱包");
        bindViews();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
        getMenuInflater().inflate(R.menu.activity_my_wallet, menu);
        return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in registerBalanceListener. It is null if the activity
		// never reached onResume.
		if (balanceListener != null ) {
			UserInfo.getInstance().removeOnCashBalanceChangeListener(balanceListener);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
			case R.id.action_charge_history:
				Intent chargeHistoryIntent = new Intent(MyWalletActivity.this, ChargeRecordActivity.class);
				startActivity(chargeHistoryIntent);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every return to the screen, so the balance fetch and the full view setup
		// repeat each time.
		new BalanceFetchTask().execute();
		setupViews();
	}

}
