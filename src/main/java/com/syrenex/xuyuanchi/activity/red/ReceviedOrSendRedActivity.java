/*
 * Lists the red packets the user received (type 1) or sent (type 2) for one year, under a header
 * showing the total amount and count. Loading starts with the year list: on success the last year
 * is selected and page 1 is fetched, so no records load if that list is empty or the request
 * fails. Switching tab, picking a year or pulling to refresh resets page to 1 and refetches, while
 * load-more increments page first. Each response is checked against the type and year it was
 * requested for. Page 1 replaces the adapter and later pages append to it.
 */
package com.syrenex.xuyuanchi.activity.red;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aswife.ui.RoundedImageView;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.BaseActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.widget.MyDialog;
import com.syrenex.xuyuanchi.widget.listview.RefreshListView;

import java.text.MessageFormat;
import java.util.ArrayList;

public class ReceviedOrSendRedActivity extends BaseActivity implements RefreshListView.IRefreshListViewListener {
	private RelativeLayout red_type_received_layout,red_type_send_layout;
	private View red_type_received_view,red_type_send_view;
	private TextView red_type_received_tv,red_type_send_tv,money_tv,red_count_tv,type_tv,year_tv;
	private RoundedImageView avatar_iv;
	private RefreshListView red_listview;
	private LinearLayout year_layout;
	private int type = 1;//1:收到的红包 2.发出的红包
	
	private RedAdapter adapter;
	/**
	 * 1-based page of the latest record request; onLoadMore bumps it before fetching and OnFail
	 * can roll it back.
	 */
	private int page = 1;
	/**
	 * Year sent with each record request; it stays empty until getRedYear succeeds or the user
	 * picks a year in the dialog.
	 */
	private String selectedYear="";
	private ArrayList<String> years = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_red_record_layout);
		
		type = getIntent().getIntExtra("type", 1);
		
		initView();
		initListener();
		backListener();
		
		getRedYear();
		// Passing false here only styles the tabs, because no year is chosen yet; the success
		// handler in getRedYear makes the first record request.
		updateSelectedType(false);
	}
	
	@Override
	protected void initView() {
		red_type_received_layout = (RelativeLayout) findViewById(R.id.red_type_received_layout);
		red_type_send_layout = (RelativeLayout) findViewById(R.id.red_type_send_layout);
		red_type_received_view = findViewById(R.id.red_type_received_view);
		red_type_send_view = findViewById(R.id.red_type_send_view);
		red_type_received_tv = (TextView) findViewById(R.id.red_type_received_tv);
		red_type_send_tv = (TextView) findViewById(R.id.red_type_send_tv);
		red_listview = (RefreshListView) findViewById(R.id.discover_listview);
		loading = findViewById(R.id.loading);
		
		View header = View.inflate(this, R.layout.red_list_header_layout, null);
		money_tv = (TextView) header.findViewById(R.id.money_tv);
		red_count_tv = (TextView) header.findViewById(R.id.red_count_tv);
		type_tv = (TextView) header.findViewById(R.id.red_type);
		year_tv = (TextView) header.findViewById(R.id.year_tv);
		avatar_iv = (RoundedImageView) header.findViewById(R.id.avatar_iv);
		year_layout = (LinearLayout) header.findViewById(R.id.year_layout);
		
		// Starts empty; the first successful page-1 response replaces this adapter with a new one
		// built from the server list.
		adapter = new RedAdapter(this, new ArrayList<RedEntity>(), type);
		red_listview.setAdapter(adapter);
		red_listview.addHeaderView(header);
		
		avatar_iv.SetUrl(APIConfiguration.getAvatarUrlBig(QYXApplication.getCustId(),1));
	}

	@Override
	protected void initListener() {
		red_listview.setPullLoadEnable(true);  
		red_listview.setRefreshListViewListener(this);
		year_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateYearDailog();
			}
		});
		red_type_send_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				type = 2;
				updateSelectedType(true);
			}
		});
		red_type_received_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				type = 1;
				updateSelectedType(true);
			}
		});
	}

	/**
	 * Styles the two tabs and the header label for the current type; with is_check true it also
	 * restarts paging at 1 and refetches, which is what the tab clicks rely on.
	 */
	private void updateSelectedType(boolean is_check) {
		if (type == 1) {//1:收到的红包 2.发出的红包
			red_type_received_view.setVisibility(View.VISIBLE);
			red_type_received_tv.setTextColor(getResources().getColor(R.color.red_text_color));
			red_type_send_tv.setTextColor(getResources().getColor(R.color.the_color_white));
			red_type_send_view.setVisibility(View.GONE);
		}else {
			red_type_received_view.setVisibility(View.GONE);
			red_type_received_tv.setTextColor(getResources().getColor(R.color.the_color_white));
			red_type_send_tv.setTextColor(getResources().getColor(R.color.red_text_color));
			red_type_send_view.setVisibility(View.VISIBLE);
		}
		
		if (type == 1) {
			type_tv.setText(getResources().getString(R.string.red_total_received));
		}else {
			type_tv.setText(getResources().getString(R.string.red_total_send));
		}
		
		if (is_check) {
			page = 1;
			getData();
		}
	}
	private void getRedYear(){
		GetRedOpenYearInvokItem item = new GetRedOpenYearInvokItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,String cacheFilePath) {
				GetRedOpenYearInvokItem.GetRedOpenYearInvokItemResult result = ((GetRedOpenYearInvokItem)item).getOutput();
				if (result.status==0) {
					years=result.years;
					// The last entry becomes the default selection; for example, with two years
					// returned, the second is shown in the header and fetched.
					if (years.size() > 0) {
						year_tv.setText(MessageFormat.format(getResources().getString(R.string.red_year), years.get(years.size()-1)));
						selectedYear = years.get(years.size()-1);
						getData();
					}
				}
			}
			
			@Override
			public void OnProgress(long totalBytes, long downloadedBytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				QYXApplication.showToast(reason);
			}
		});
	}
	private void getData(){
		// Snapshot of the request parameters, so the callbacks can tell whether the tab, year or
		// page changed after this request was sent.
		final int requestType = type;
		final String requestYear = selectedYear;
		final int requestPage = page;
		GetSendOrReceivedRecordInvokItem item = new GetSendOrReceivedRecordInvokItem(type, selectedYear, page);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,String cacheFilePath) {
				// The refresh and load-more indicators stop even when the response is then dropped
				// as stale.
				onLoad();
				GetSendOrReceivedRecordInvokItem.GetSendOrReceivedRecordInvokItemResult result = ((GetSendOrReceivedRecordInvokItem)item).getOutput();
				// A reply for a type or year that is no longer selected is ignored, so a slow
				// response cannot overwrite the current list; the page number is not compared
				// here.
				if (requestType != type || !requestYear.equals(selectedYear)) {
					return;
				}
				if (result!=null && result.status==0) {
					money_tv.setText(result.myPacketsTotalAmount);
					red_count_tv.setText(result.myPacketsNum+"");
					 
					// Page 1 builds a fresh adapter that drops earlier rows, and turns load-more
					// back on in case an earlier empty page switched it off.
					if (requestPage == 1) {
						adapter = new RedAdapter(ReceviedOrSendRedActivity.this, result.arrayList, requestType);  
						red_listview.setAdapter(adapter);  
						red_listview.setPullLoadEnable(true);  
					}else{
						// An empty or missing later page is treated as the end of the list, so
						// load-more stays off until the next page-1 response.
						if (result.arrayList!=null && result.arrayList.size()>0) {
							adapter.addData(result.arrayList);
						}else {
							red_listview.setPullLoadEnable(false);  //不自动加载更多
						}
					}
				}
			}
			
			@Override
			public void OnProgress(long totalBytes, long downloadedBytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				onLoad();
				// Undoes the increment from onLoadMore so the next load-more retries the same
				// page; for example, a failed page 3 sets page back to 2. Nothing is undone when
				// page 1 fails or when page has changed since the request.
				if (requestPage > 1 && page == requestPage) {
					page--;
				}
				QYXApplication.showToast(reason);
			}
		});
	}
	private void updateYearDailog() {
		final MyDialog.Builder dlg = new MyDialog.Builder(ReceviedOrSendRedActivity.this);
		ListView menus = new ListView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		menus.setDivider(new ColorDrawable(getResources().getColor(R.color.layout_division_view)));
		menus.setDividerHeight(1);
		menus.setLayoutParams(params);
		menus.setTag(years);
		menus.setAdapter(new ArrayAdapter<String>(this, R.layout.custom_contenxt_menu_item, years));
		dlg.setListView(menus);
		dlg.setMessage("");
		dlg.create().show();
		menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int menuIndex, long arg3) {
				// Tapping a year shows it in the header, restarts at page 1 and refetches before
				// the dialog closes.
				year_tv.setText(MessageFormat.format(getResources().getString(R.string.red_year), years.get(menuIndex)));
				selectedYear = years.get(menuIndex);
				page = 1;
				getData();
				dlg.getDialog().dismiss();
			}
		});
		dlg.getDialog().setCancelable(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
	}

	private void onLoad() {
		red_listview.stopRefresh();
		red_listview.stopLoadMore();
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads from page 1 for the current type and year.
		page = 1;
		getData();
	}
	@Override
	public void onLoadMore() {
		// The increment happens before the request, so getData sends the next page number; OnFail
		// restores it if that page cannot be loaded.
		page++;
		getData();
	}
}
