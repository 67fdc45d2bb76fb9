/*
 * A wallet screen that shows the user's total, today's price and count, and a line chart of price
 * history. On view creation it binds the views, builds a FinanceBiz and requests the price list.
 * The OkHttp callback fills list and then rebuilds the axis labels, the points and the chart on
 * the UI thread; failures go to errorDispose for a toast. Pull-to-refresh only broadcasts an
 * update request, and updateInfo redraws the totals from NApplication, counting the total up from
 * the last shown value, and stops the indicator. Two rows open the record screen with a type, and
 * the withdraw button starts WithdrawDepositActivity for a result.
 */
package com.np.redenvelopes.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.np.redenvelopes.R;
import com.np.redenvelopes.activity.WithdrawDepositActivity;
import com.np.redenvelopes.activity.WithdrawDepositRecordActivity;
import com.np.redenvelopes.bean.ResponseBean;
import com.np.redenvelopes.bean.YYPriceBean;
import com.np.redenvelopes.biz.FinanceBiz;
import com.np.redenvelopes.interf.NApplication;
import com.np.redenvelopes.util.IntentUtil;
import com.np.redenvelopes.util.StringUtil;
import com.np.redenvelopes.util.ToastUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public class WalletFragment extends Fragment implements BaseRefreshListener, View.OnClickListener {
	@BindView(R.id.view_title)
	TitleView view_title;
	@BindView(R.id.layout_refresh)
	PullToRefreshLayout layout_refresh;
	
	@BindView(R.id.txt_my_red_envelopes_price)
	TextView txt_myRedEnvelopesPrice;
	@BindView(R.id.btn_withdraw_deposit)
	Button btn_withdrawDeposit;

	@BindView(R.id.txt_today_red_envelopes_price)
	TextView txt_todayRedEnvelopesPrice;
	@BindView(R.id.txt_my_red_envelopes)
	TextView txt_myRedEnvelopes;
	
	@BindView(R.id.layout_chart)
	LineChartView layout_chart;
	
	/**
	 * Request code sent with the withdraw screen launch so its result can be matched.
	 */
	public static final int REQUEST_WITHDRAW_DEPOSIT = 1; 
	private FinanceBiz finance;
	
	/**
	 * Formatted total last reached by the count-up animation; updateInfo starts the next animation
	 * from it. init resets it to empty, which the animation reads as 0.
	 */
	String showText;
	
	/**
	 * Price history from the latest successful response. The chart builders read it by index, so
	 * labels and points stay aligned.
	 */
	private List<YYPriceBean> list = new ArrayList<>(); 
	/**
	 * Returns without a request when there is no token, and in that case neither refresh indicator
	 * is stopped. The callbacks run on an OkHttp worker thread, which is why every view change is
	 * posted to the UI thread.
	 */
	private void requestYYPrice() {
		if(NApplication.user.getToken() == null){
			return ;
		}
		
		try {
			finance.requestYYPrice(NApplication.user.getToken(), new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					errorDispose(null);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						// A JSONException from parsing is reported as the generic network error.
						ResponseBean rb = finance.parsingRequestYYPrice(response.body().string());
						if (rb.isSuccess()) {
							// The list is replaced, not appended to, so a repeated request leaves
							// one copy of each entry.
							list.clear();
							list.addAll((List<YYPriceBean>) rb.getData());
							// The chart is left alone once the fragment was detached.
							Activity activity = getActivity();
							if (activity == null) return;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Labels and points must be rebuilt before initLineChart,
									// which hands both lists to the chart.
									getAxisXLabels();
									getAxisPoints();
									initLineChart();
								}
							});
						}else{
							errorDispose(rb.getInfo());
						}
					} catch (JSONException e) {
						errorDispose(null);
						e.printStackTrace();
					}
				}
			});
		} catch (IOException e) {
			errorDispose(null);
			e.printStackTrace();
		}
	}
	
	
    /**
     * Chart points: x is the entry's index and y is its price.
     */
    private List<PointValue> mPointValues = new ArrayList<PointValue>();
    private List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();

    /**
     * For three entries the axis gets the values 0, 1 and 2, each labelled with that entry's date,
     * matching the points' x.
     */
    private void getAxisXLabels() {
        // Emptied first, so a second load (e.g. a recreated view) does not add the labels twice.
        mAxisXValues.clear();
        for (int i = 0; i < list.size(); i++) {
        	mAxisXValues.add(new AxisValue(i).setLabel(list.get(i).getDate()));
        }
    }

    private void getAxisPoints() {
        mPointValues.clear();
        for (int i = 0; i < list.size(); i++) {
        	mPointValues.add(new PointValue(i, list.get(i).getPrice()));
        }
    }

    /**
     * Builds one cubic line with circle points and value labels in the theme colour, plus an x
     * axis of date labels, then shows the chart. Only vertical zoom is allowed, up to 2x, and
     * horizontal swipes may scroll the container.
     */
    private void initLineChart() {
        Line line = new Line(mPointValues).setColor(getContext().getResources().getColor(R.color.btn_theme));
        List<Line> lines = new ArrayList<Line>();
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(true);
        line.setFilled(false);
        line.setHasLabels(true);
        // Point labels are printed with six decimal digits.
        line.setFormatter(new SimpleLineChartValueFormatter(6));
        line.setHasLines(true);
        line.setHasPoints(true);
        lines.add(line);
        LineChartData data = new LineChartData();
        data.setValueLabelBackgroundColor(Color.TRANSPARENT);
        data.setValueLabelBackgroundEnabled(false);
        data.setValueLabelsTextColor(getContext().getResources().getColor(R.color.btn_theme));
        data.setValueLabelTextSize(12);
        data.setLines(lines);
        Axis axisX = new Axis();
        axisX.setHasTiltedLabels(false);
        axisX.setTextColor(getContext().getResources().getColor(R.color.font_ffdfdssfdsffdsdsds));
        axisX.setTextSize(11);
        axisX.setMaxLabelChars(list.size());
        axisX.setValues(mAxisXValues);
        data.setAxisXBottom(axisX);
        axisX.setHasLines(true);
        
        layout_chart.setInteractive(true);
        
        layout_chart.setZoomType(ZoomType.VERTICAL);
        layout_chart.setMaxZoom((float) 2);
        layout_chart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        layout_chart.setLineChartData(data);
        layout_chart.setVisibility(View.VISIBLE);
        
        // Starts from the maximum viewport and keeps its vertical range. Horizontally it is set to
        // x 0 to 100, while the points lie at 0 to list.size() - 1.
        Viewport v = new Viewport(layout_chart.getMaximumViewport());
        v.left = 0;
        v.right= 100; 
        layout_chart.setCurrentViewport(v);
    }
	

	/**
	 * A null or empty info shows the generic network error toast instead. Both refresh indicators
	 * are stopped either way, on the UI thread. Nothing is shown once the fragment was detached.
	 */
	private void errorDispose(final String info) {
		Activity activity = getActivity();
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(info == null || "".equals(info)){
					ToastUtil.showShortToast(getContext(), R.string.tip_internet_error);
				}else{
					ToastUtil.showShortToast(getContext(), info);
				}
				layout_refresh.finishLoadMore();
				layout_refresh.finishRefresh();
			}
		});
	}
	
	private void init(View view) {
		finance = new FinanceBiz();
		
		layout_refresh.setCanLoadMore(false);
		view_title.setTitle(R.string.wallet);
		showText = "";
		requestYYPrice();
	}

	private void setEvent() {
		layout_refresh.setRefreshListener(this);
		btn_withdrawDeposit.setOnClickListener(this);
	}

	/**
	 * Created with the fragment, so its posts run on the Looper of the thread that built it.
	 */
	Handler handler = new Handler();
	/**
	 * Count-up animation: every 1 ms tick adds a step to the shown value and reschedules with the
	 * new value until it reaches the target. totalPriceParam must parse as a BigDecimal. An empty
	 * currentPriceParam counts as 0.
	 */
	private void animationUpdateYYPriceTotalHandler(final String totalPriceParam,final String currentPriceParam){
		String totalPrice = totalPriceParam;
		String currentPrice = currentPriceParam;
		if(StringUtil.isEmpty(currentPrice)){
			currentPrice = "0";
		}
		// Both values are scaled to 8 decimals so equals and compareTo see the same scale. A total
		// that does not parse throws NumberFormatException here.
		final BigDecimal newPrice = new BigDecimal(totalPrice).setScale(8,BigDecimal.ROUND_HALF_UP);
		final BigDecimal showPrice = new BigDecimal(currentPrice).setScale(8,BigDecimal.ROUND_HALF_UP);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Stops once the shown value equals or passes the target and then writes the exact
				// target, so a step that overshoots is never left on screen.
				if(showPrice.equals(newPrice) || showPrice.compareTo(newPrice) == 1){
					txt_myRedEnvelopesPrice.setText(newPrice.toPlainString());
					showText = StringUtil.formatBigDecimal(NApplication.user.getWallet().getMyYYPriceTotal());
					return ;
				}
				// step the shown total towards the new total, the step sized by the remaining difference
				BigDecimal stepPrice;
				// Each step is roughly a ninth of the upper bound of the band the gap falls in.
				// Example, total 5 from 0: the gap 5 is under 10, so steps of 1.11111111 reach
				// 4.44444444. The gap 0.55555556 then takes 0.11111111 steps to 4.99999999. The
				// gap 0.00000001 takes 0.00000011, giving 5.00000010, and the next tick shows
				// 5.00000000.
				if(newPrice.subtract(showPrice).compareTo(new BigDecimal(0.000001).setScale(8,BigDecimal.ROUND_HALF_UP)) == -1){
					stepPrice = new BigDecimal(0.00000011).setScale(8,BigDecimal.ROUND_HALF_UP);
				}else if(newPrice.subtract(showPrice).compareTo(new BigDecimal(0.00001).setScale(8,BigDecimal.ROUND_HALF_UP)) == -1){
					stepPrice = new BigDecimal(0.00000111).setScale(8,BigDecimal.ROUND_HALF_UP);
				}else if(newPrice.subtract(showPrice).compareTo(new BigDecimal(0.0001).setScale(8,BigDecimal.ROUND_HALF_UP)) == -1){
					stepPrice = new BigDecimal(0.00001111).setScale(8,BigDecimal.ROUND_HALF_UP);
				}else if(newPrice.subtract(showPrice).compareTo(new BigDecimal(0.001).setScale(8,BigDecimal.ROUND_HALF_UP)) == -1){
					stepPrice = new BigDecimal(0.00011111).setScale(8,BigDecimal.ROUND_HALF_UP);
				}else if(newPrice.subtract(showPrice).compareTo(new BigDecimal(0.01).setScale(8,BigDecimal.ROUND_HALF_UP)) == -1){
					stepPrice = new BigDecimal(0.00111111).setScale(8,BigDecimal.ROUND_HALF_UP);
				}else if(newPrice.subtract(showPrice).compareTo(new BigDecimal(0.1).setScale(8,BigDecimal.ROUND_HALF_UP)) == -1){
					stepPrice = new BigDecimal(0.01111111).setScale(8,BigDecimal.ROUND_HALF_UP);
				}else if(newPrice.subtract(showPrice).compareTo(new BigDecimal(1).setScale(8,BigDecimal.ROUND_HALF_UP)) == -1){
					stepPrice = new BigDecimal(0.11111111).setScale(8,BigDecimal.ROUND_HALF_UP);
				}else if(newPrice.subtract(showPrice).compareTo(new BigDecimal(10).setScale(8,BigDecimal.ROUND_HALF_UP)) == -1){
					stepPrice = new BigDecimal(1.11111111).setScale(8,BigDecimal.ROUND_HALF_UP);
				}else if(newPrice.subtract(showPrice).compareTo(new BigDecimal(100).setScale(8,BigDecimal.ROUND_HALF_UP)) == -1){
					stepPrice = new BigDecimal(11.11111111).setScale(8,BigDecimal.ROUND_HALF_UP);
				}else if(newPrice.subtract(showPrice).compareTo(new BigDecimal(1000).setScale(8,BigDecimal.ROUND_HALF_UP)) == -1){
					stepPrice = new BigDecimal(111.11111111).setScale(8,BigDecimal.ROUND_HALF_UP);
				}else{
					stepPrice = new BigDecimal(1111.11111111).setScale(8,BigDecimal.ROUND_HALF_UP);
				}
				
				BigDecimal nextPrice = showPrice.add(stepPrice);
				txt_myRedEnvelopesPrice.setText(nextPrice.toPlainString());
				// Each tick reschedules itself with the new shown value as a string, while the
				// target string is passed on unchanged.
				animationUpdateYYPriceTotalHandler(totalPriceParam,nextPrice.toString());     
			}
		}, 1);
	}
	/**
	 * Reads the totals from the user wallet in NApplication, which must be non-null. The total
	 * animates from showText, while today's price and the count are set at once. It also ends a
	 * pull-to-refresh started by refresh().
	 */
	public void updateInfo() {
		animationUpdateYYPriceTotalHandler(NApplication.user.getWallet().getMyYYPriceTotal(),showText);
        
		txt_todayRedEnvelopesPrice.setText(StringUtil.formatBigDecimal(NApplication.yyPrice));
		txt_myRedEnvelopes.setText(String.valueOf(StringUtil.formatBigDecimal(NApplication.user.getWallet().getMyYYTotal())));
		layout_refresh.finishRefresh();
	}
	
	/**
	 * Both rows open the same record screen; only the type extra differs.
	 */
	@OnClick(R.id.linear_today_red_envelopes_price)
	void go2RedEnvelopesPrice(){
		Bundle bundle = new Bundle();
		bundle.putInt("type", WithdrawDepositRecordActivity.TYPE_RED_ENVELOPES_PRICE);
		IntentUtil.go2Activity(getContext(), WithdrawDepositRecordActivity.class,bundle);
	}
	@OnClick(R.id.linear_my_red_envelopes)
	void go2RedEnvelopesNumber(){
		Bundle bundle = new Bundle();
		bundle.putInt("type", WithdrawDepositRecordActivity.TYPE_RED_ENVELOPES);
		IntentUtil.go2Activity(getContext(), WithdrawDepositRecordActivity.class,bundle);
	}

	/**
	 * ButterKnife.bind must run before init and setEvent, because both use the bound fields.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wallet, container, false);
		ButterKnife.bind(this, view);
		init(view);
		setEvent();
		return view;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Fetches nothing itself: it broadcasts the wallet update action, and the indicator keeps
	 * spinning until updateInfo or errorDispose finishes it. Nothing is sent while the fragment is
	 * detached.
	 */
	@Override
	public void refresh() {
		Intent intent = new Intent();
		intent.setAction("com.np.redenvelopes.requestWalletUpdate");
		Activity activity = getActivity(); 
		if(activity != null){
			activity.sendBroadcast(intent);
		}
	}

	/**
	 * Left empty; init turns off load more.
	 */
	@Override
	public void loadMore() {

	}

	/**
	 * Registered only on the withdraw button in setEvent, so there is no need to check which view
	 * was clicked.
	 */
	@Override
	public void onClick(View v) {
		IntentUtil.go2Activity4Result(getActivity(), WithdrawDepositActivity.class, REQUEST_WITHDRAW_DEPOSIT);
	}

}
