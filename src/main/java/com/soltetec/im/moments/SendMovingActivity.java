/*
 * Composes a moments post from text, pictures, an optional location and an optional area choice,
 * then sends it as one multipart form. start first asks the checkmoments endpoint and opens the
 * screen only when it answers code 0. Pictures live in imagepickerHelp.selImageList, which the
 * grid adapter renders directly and which is kept ending in a type-1 "add" placeholder. The picker
 * and preview results rewrite that list in place and notify the adapter. A successful post
 * finishes the screen and broadcasts the refresh action the album screen listens for.
 */
package com.soltetec.im.moments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.netease.nim.uikit.rest.entity.BaseBean;
import com.soltetec.im.Entity.UpLoadImgBean;
import com.soltetec.im.R;
import com.soltetec.im.moments.adapter.UploadPicAdapter;
import com.soltetec.im.moments.utils.ImagepickerHelp;
import com.soltetec.im.moments.widget.MyGridView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class SendMovingActivity extends UI implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Request code for the location result, which carries latitude, longitude and address extras.
	 */
	private static final int RESQUEST_CODE = 100;
	/**
	 * Request code for the area result, which carries area_uid and checkId extras.
	 */
	private static final int RESQUEST_AREA_CODE = 104;

	private String mInputContetn;
	private String mAddress;
	private String mAreaUid;
	private String mLat;
	private String mLng;

	private MyGridView mGridView;
	private UploadPicAdapter mAdapter;
	private EditText mContentEdit;
	private TextView mLocationAddress;

	private ImageView mLocationIcon;
	private ImageView mAreaIcon;

	private LinearLayout mAreaLayout;
	private LinearLayout mLocationLayout;

	Context mContext;
	CheckBox checkbox;

	private DisplayMetrics mMetrics;
	/**
	 * Limits real pictures, but it is compared against a list size that also counts the
	 * placeholder (see onItemClick).
	 */
	private int IMAGE_MAX = 6;
	private int mWidth = 0;
	private int mCheckId = 0;
	/**
	 * Set to "1" or "0" to follow the checkbox. It starts as "1" and is sent with every post.
	 */
	String ischeck = "1";
	ImagepickerHelp imagepickerHelp;

	public static void start(Context context){
		Map<String,String> params = new HashMap<>();
		SignUtil.genParams(params);
		// On a network error the user sees a toast. On code 0 the screen is started from the given
		// context; any other code shows the server's msg instead.
		OkHttpUtils.post().url(SignUtil.host() + "/api/user/checkmoments").params(params).build().execute(new JsonCallback<BaseBean>() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Toast.makeText(context,"操作失败,请重试",Toast.LENGTH_LONG).show();
			}

			@Override
			public void onResponse(BaseBean response) {
				if(response.code==0){
					Intent intent = new Intent();
					intent.setClass(context, SendMovingActivity.class);
					context.startActivity(intent);
				}else{
					Toast.makeText(context,response.msg,Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_moving);
		ToolBarOptions options = new NimToolBarOptions();
		options.titleString = "发布动态";
		setToolBar(R.id.toolbar, options);
		initActionbar();
		mContext = this;
		mMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		mWidth = mMetrics.widthPixels;
		initCompent();
	}

	private void initCompent(){
		mContentEdit = findViewById(R.id.content);
		mContentEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				// Forces the field to remeasure after each edit so its height follows the content.
				mContentEdit.invalidate();
				mContentEdit.requestLayout();
			}
		});

		mLocationIcon = findViewById(R.id.location_icon);
		mAreaIcon = findViewById(R.id.area_icon);
		mAreaLayout = findViewById(R.id.area_layout);
		mLocationLayout = findViewById(R.id.loacation_layout);
		checkbox = findViewById(R.id.checkbox);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				ischeck = isChecked?"1":"0";
			}
		});
		mLocationLayout.setOnClickListener(this);
		mAreaLayout.setOnClickListener(this);
		mLocationAddress = findViewById(R.id.loaction_addr);
		mGridView = findViewById(R.id.gridview);
		mGridView.setOnItemClickListener(this);
		imagepickerHelp = new ImagepickerHelp(this);
		// type 1 marks the "add picture" placeholder item
		ImageItem ii = new ImageItem();
		ii.type = 1;
		ii.path = "add";
		// The placeholder is the first and only item, so a list size of 1 means no pictures are
		// chosen, which checkText relies on.
		imagepickerHelp.selImageList.add(ii);
		// The adapter holds the same list object, so in-place changes appear after
		// notifyDataSetChanged.
		mAdapter = new UploadPicAdapter(mContext, imagepickerHelp.selImageList, mWidth);
		mGridView.setAdapter(mAdapter);
	}

	private void initActionbar() {
		TextView toolbarView = findView(R.id.action_bar_right_clickable_textview);
		toolbarView.setText("发布");
		toolbarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMoving();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private boolean checkText(){
		boolean isCheck = true;
		String hinMsg = "";
		mInputContetn = mContentEdit.getText().toString();
		// Posting is blocked only when the text is empty and the list holds just the placeholder.
		// Whitespace-only text passes, and so do pictures with empty text.
		if(mInputContetn.equals("") && imagepickerHelp.selImageList.size()==1){
			isCheck = false;
			hinMsg = mContext.getResources().getString(R.string.please_wirte_content);
		}
		if(!isCheck && !hinMsg.equals("")){
			Toast.makeText(mContext, hinMsg, Toast.LENGTH_LONG).show();
		}
		return isCheck;
	}

	private void sendMoving(){
		if(checkText()){
			Map<String,String> params = new HashMap<>();
			params.put("content",mInputContetn);
			// The location fields are sent together, and only when an address was picked. lat and
			// lng come from the same result as the address.
			if(mAddress != null && !mAddress.equals("")){
				params.put("address",mAddress);
				params.put("lat",mLat);
				params.put("lng",mLng);
			}
			// The area fields are sent whenever an area result supplied area_uid, even when
			// checkId is not 1.
			if(mAreaUid != null){
				params.put("area_uid",mAreaUid);
				params.put("checkId",String.valueOf(mCheckId));
			}
			params.put("ischeck",ischeck);
			SignUtil.genParams(params);
			PostFormBuilder post = OkHttpUtils.post().url(SignUtil.host() + "/api/friend/add").params(params);
			if (imagepickerHelp.selImageList != null && imagepickerHelp.selImageList.size() > 0) {
				// scaleImgs runs before the paths are read, so each file is sent from its path as
				// it stands after scaling.
				imagepickerHelp.scaleImgs();
				// The placeholder is last, so real pictures are numbered downward. For [a, b,
				// add], j is 2, so a is sent as picture2 and b as picture1.
				int j = imagepickerHelp.selImageList.size() - 1;
				for (int i = 0; i < imagepickerHelp.selImageList.size(); i++) {
					// type 0 is a real picture, the placeholder is skipped
					if (imagepickerHelp.selImageList.get(i).type == 0) {
						File file = new File(imagepickerHelp.selImageList.get(i).path);
						post.addFile("picture" + (j - i), file.getName(), file);
					}
				}
			}

			post.build().execute(new JsonCallback<UpLoadImgBean>() {
				@Override
				public void onError(Call call, Exception e, int id) {
					super.onError(call, e, id);
					hideProgressDialog();
				}

				@Override
				public void onResponse(UpLoadImgBean bean) {
					hideProgressDialog();
					toast(bean.getMsg());
					// The server's message is toasted either way. On success the screen closes and
					// the refresh broadcast makes MyAlbumActivity reload page 1.
					if(bean.getCode()==0){
						finish();
						sendBroadcast(new Intent("research_refresh_friends_loop_action"));
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case RESQUEST_CODE:
				if(data != null && Activity.RESULT_OK == resultCode){
					// Latitude and longitude default to 0 when the extras are absent.
					double lat = data.getDoubleExtra("latitude", 0);
					double lng = data.getDoubleExtra("longitude", 0);
					mAddress = data.getStringExtra("address");
					// An empty or missing address leaves lat and lng unset and shows a toast
					// instead.
					if(mAddress != null && !mAddress.equals("")){
						mLocationAddress.setText(mAddress);
						mLat = ""+lat;
						mLng = ""+lng;
						mLocationIcon.setBackgroundResource(R.drawable.share_location_icon_check);
					}else{
						Toast.makeText(this, R.string.unable_to_get_loaction, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case RESQUEST_AREA_CODE:
				if(data!=null && Activity.RESULT_OK == resultCode){
					mAreaUid = data.getStringExtra("area_uid");
					mCheckId = data.getIntExtra("checkId", 0);
					// The checked icon appears only when checkId is 1 and area_uid is non-empty
					// with no leading or trailing comma. For example, "a,b" is checked but ",a" is
					// plain.
					if(mCheckId ==1){
						if(mAreaUid!=null && !mAreaUid.equals("") && !mAreaUid.startsWith(",") && !mAreaUid.endsWith(",")){
							mAreaIcon.setBackgroundResource(R.drawable.share_area_check);
						}else{
							mAreaIcon.setBackgroundResource(R.drawable.share_area);
						}
					}else{
						mAreaIcon.setBackgroundResource(R.drawable.share_area);
					}
				}
				break;
			case ImagepickerHelp.REQUEST_CODE_SELECT:
				if (data != null && ImageGridActivity.RESULT_CODE_ITEMS == resultCode) {
					ArrayList<ImageItem> result = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
					if (result != null) {
						// Inserts before the last item so the placeholder stays at the end. With
						// only [add], size 1 gives index 0 and the new pictures go before it.
						int index = imagepickerHelp.selImageList.size() - 1;
						if (index < 0) {
							index = 0;
						}
						imagepickerHelp.selImageList.addAll(index, result);
						for (int i = 0; i < imagepickerHelp.selImageList.size(); i++) {
						}
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			case ImagepickerHelp.REQUEST_CODE_PREVIEW:// 图片删除返回
				if (data != null && ImagePreviewDelActivity.RESULT_CODE_BACK == resultCode) {
					// Preview returns only the remaining pictures, so the placeholder is appended
					// again. The list is then replaced in place so the adapter sees the change.
					ArrayList<ImageItem> remaining = (ArrayList<ImageItem>) data.getSerializableExtra(
							"extra_image_items");
					ImageItem ii = new ImageItem();
					ii.type = 1;
					ii.path = "add";
					remaining.add(ii);
					imagepickerHelp.selImageList.clear();
					imagepickerHelp.selImageList.addAll(remaining);
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Tapping the placeholder opens the picker unless the list is larger than IMAGE_MAX. Six
		// pictures plus the placeholder give size 7 and a toast, while five pictures give size 6
		// and picking is allowed. Tapping a picture previews it at that position.
		if (imagepickerHelp.selImageList.get(position).type == 1) {
			if (imagepickerHelp.selImageList.size() > IMAGE_MAX) {
				toast("最多选择" + IMAGE_MAX + "张图片");
			} else {
				imagepickerHelp.startAdd();
			}
		} else {
			imagepickerHelp.startPreview(position);
		}
	}

	@Override
	public void onBackPressed() {
		// Back always asks for confirmation first. Only OK finishes the screen; cancel keeps the
		// draft open.
		showDialog();
	}

	void showDialog(){
		EasyAlertDialogHelper.createOkCancelDiolag(this, "提示", "要放弃发布吗?", true, new EasyAlertDialogHelper.OnDialogActionListener() {
			@Override
			public void doCancelAction() {

			}

			@Override
			public void doOkAction() {
				finish();
			}
		}).show();
	}
}
