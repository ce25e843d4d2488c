/*
 * "Me" tab: shows the signed-in user's avatar, name and signature, and turns each row into a
 * shortcut to a personal screen: profile detail, settings, wallet, red packets, favourites, QR
 * code and bank cards. The view is inflated once and reused, so listeners are bound only once.
 * onStart rewrites the profile fields each time the fragment starts, so changes made on those
 * screens appear on return.
 */
package com.syrenex.xuyuanchi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrenex.xuyuanchi.QYXApplication;
import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.activity.mycollect.MyCollectListActivity;
import com.syrenex.xuyuanchi.activity.personl.MeDetailActivity;
import com.syrenex.xuyuanchi.activity.personl.QRCodeActivity;
import com.syrenex.xuyuanchi.activity.personl.SettingActivity;
import com.syrenex.xuyuanchi.activity.red.RedActivity;
import com.syrenex.xuyuanchi.activity.wallet.MyRedPagerActivity;
import com.syrenex.xuyuanchi.bankcard.MyBankCardActivity;
import com.syrenex.xuyuanchi.configuration.APIConfiguration;
import com.syrenex.xuyuanchi.widget.RoundImageView;

public class MyFragment extends Fragment {

	private View view;
	private RoundImageView my_avatar;
	private TextView my_name;
	private TextView my_signature;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The kept view is detached from its previous parent before reuse, since a View cannot be
		// added to a second parent without an IllegalStateException.
		if(view==null){
			view = inflater.inflate(R.layout.fragment_my_layout, container, false);
			initView();
			initLisenter();
		}else
		{
			ViewGroup parent = (ViewGroup) view.getParent();  
		    if (parent != null) {  
		        parent.removeView(view);  
		    } 
		}
		return view;
	}
	
	private void initView()
	{
		//标题栏
		((TextView) view.findViewById(R.id.title_textview)).setText(getResources().getString(R.string.me));
		view.findViewById(R.id.back_layout).setVisibility(View.GONE);
		
		my_avatar=(RoundImageView) view.findViewById(R.id.my_avatar);
		my_name=(TextView) view.findViewById(R.id.my_name);
		my_signature=(TextView) view.findViewById(R.id.my_signature);
	}
	
	private void initLisenter()
	{
		// Each listener starts its screen with a plain Intent that carries no extras.
		view.findViewById(R.id.me_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent();
				intent.setClass(getActivity(), MeDetailActivity.class);
				startActivity(intent);
			}
		});
		
		//设置
		view.findViewById(R.id.setting_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(getActivity(),SettingActivity.class);
				startActivity(intent);
			}
		});
		
		//钱包
		view.findViewById(R.id.my_wallet_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(getActivity(),MyRedPagerActivity.class);
				startActivity(intent);
			}
		});
		
		//红包
		view.findViewById(R.id.my_red_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(getActivity(),RedActivity.class);
				startActivity(intent);
			}
		});
		
		//收藏
		view.findViewById(R.id.collect_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(getActivity(),MyCollectListActivity.class);
				startActivity(intent);
			}
		});
		
		//我的二维码
		view.findViewById(R.id.qr_code_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(getActivity(),QRCodeActivity.class);
				startActivity(intent);
			}
		});
		
		//我的银行卡
		view.findViewById(R.id.my_bank_card_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(getActivity(),MyBankCardActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	public void onStart() {
		// Profile values are read from QYXApplication on every start rather than once in initView,
		// so an edited name, signature or avatar shows the next time the tab starts. The views are
		// bound in initView, which onCreateView runs before onStart.
		my_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(QYXApplication.getCustId(), 1), true);
		my_name.setText(QYXApplication.getCustName());
		my_signature.setText(QYXApplication.config.getUserSignature());
		super.onStart();
	}
}
