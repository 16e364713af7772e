/*
 * Lets the signed-in user edit their head photo, watchword, email and password. Edited values come
 * back from child edit screens through onFragmentResult into pending fields. A photo goes from
 * camera or gallery to crop, then to addImage, which previews and uploads it at once. The Done
 * button re-uploads any tagged photo, sends a password change if one was entered, and posts email
 * and watchword. Success of that last post writes userInfo back through AccountController and
 * closes the screen.
 */
package com.evdevex.easyimproveclient.usercenter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.account.controller.AccountController;
import com.evdevex.easyimproveclient.account.entity.AccountInfoBean;
import com.evdevex.easyimproveclient.account.serverapi.AccountServerAPI;
import com.evdevex.easyimproveclient.common.enyity.UserBean;
import com.evdevex.easyimproveclient.constants.Constants;
import com.evdevex.easyimproveclient.picture.CropImageActivity;
import com.evdevex.easyimproveclient.picture.PhotoDialogBuilder;
import com.evdevex.easyimproveclient.suggest.SuggestFragmentStarter;
import com.evdevex.easyimproveclient.usercenter.controller.UserCenterController;
import com.evdevex.easyimproveclient.usercenter.entity.UserCenterBean;
import com.evdevex.easyimproveclient.usercenter.entity.UserInfo;
import com.evdevex.easyimproveclient.util.EasyImproveUtil;
import com.evdevex.easyimproveclient.util.ImageLoaderHelper;
import com.evdevex.easyimproveclient.view.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.quatetix.derive.base.SlidingExitFragment;
import org.quatetix.derive.web.OnReceiveListener;
import org.quatetix.library.persistance.SharePreferencePersistance;
import org.quatetix.library.util.ConversionUtil;
import org.quatetix.library.util.MediaStoreUtils;
import org.quatetix.library.util.StringUtil;
import org.quatetix.library.views.Toaster;
import org.quatetix.library.web.HttpResponse;

/**
 * @Description 账号管理
 *
 */
public class MyAccountFragment extends SlidingExitFragment {

	/**
	 * Request code for the crop activity; onActivityResult matches it to pick up the cropped file
	 * path.
	 */
	private final static int CROP_RESULT_CODE = 999;

	/**
	 * Shows the head photo; its tag holds the local path of a newly cropped picture, which
	 * uploadUsrPhoto reads.
	 */
	CircleImageView iv_head;
	TextView tv_watchword;
	TextView tv_email;
	TextView tv_user_name;
	TextView tv_user_id;

	TextView tv_change_user_pwd;

	//点击完成按钮提交信息数据
	Button button;
	
	
	/**
	 * Current user's record, loaded in initValue; the upload and update callbacks change it and
	 * hand it to AccountController to keep and save.
	 */
	UserInfo userInfo;
	
	/**
	 * Pending values sent by Done. Empty strings mean unset: an empty email or watchword is left
	 * out of the update, and changPwd sends nothing unless StringUtil.isNULL finds a new password.
	 */
	String watchword="";
	String email="";
	String change_user_pwd="";
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Adds the Done button to the action bar as white text on a transparent background.
		button = mActionBar.addButton("完成");
		button.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		button.setTextSize(16);
		button.setTextColor(getResources().getColor(android.R.color.white));
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// All requests below need the activity as context, so a click after detach does
				// nothing.
				if (getActivity() == null)
					return;
				
				// Issues three async requests one after another without waiting: photo upload,
				// password change, info update. Only the info update's reply closes the screen.
				showProgressView();
				
				//上传图像数据
				uploadUsrPhoto();
				
				//修改密码
				changPwd();
				
				// Sends the user id with the pending email and watchword as a User object.
				UserCenterController.getInstance().updateUsrInfo(getActivity(), "User", AccountController.getInstance().getCurrentUser(getActivity()).id, email, watchword,
						new OnReceiveListener<UserCenterBean>() {

							@Override
							public void onSucceed(UserCenterBean entity, HttpResponse response) {
								
								// The reply may arrive after the screen or session is gone; then
								// nothing is written.
								if (getActivity() == null || AccountController.getInstance().getCurrentUser(getActivity()) == null)
									return;
								// The sent values go into userInfo, which is set in memory and
								// saved. Result code 0 with the watchword then goes back to the
								// screen that opened this one.
								userInfo.email = email;
								userInfo.watchword = watchword;
								AccountController.getInstance().setUserInfo(getActivity(), userInfo);
								AccountController.getInstance().saveUserInfo(getActivity(), userInfo);

								setResultCode(0);
								setResultStr(watchword);
								finishFragment();
								
							}

							@Override
							public void onError(UserCenterBean entity, String errorMsg) {
								Toaster.toast(errorMsg);
							}
						});
			}
		});
	}
	
	/**
	 * @Description 修改密码
	 * 
	 */
	private void changPwd(){
		// Sends nothing unless the password editor returned a value.
		if(!StringUtil.isNULL(change_user_pwd)){
			 // Reads the saved login under this key. Its authCode, name and old pwd go with the
			 // request. The activity is kept for the reply, which may come after this screen has
			 // closed.
			 final Context context = getActivity();
			 final AccountInfoBean accountInfoBean = new SharePreferencePersistance().restoreBean(getActivity(), Constants.ACCOUNTINFO_FILE_PATH, AccountInfoBean.class);
			AccountServerAPI.changePwd(getActivity(), accountInfoBean.authCode, accountInfoBean.name, accountInfoBean.pwd, change_user_pwd, new OnReceiveListener<Object>() {

				@Override
				public void onSucceed(Object entity, HttpResponse response) {

				}
				
				@Override
				public void onFinish(Object entity, String errorMsg) {
					// Success is signalled here by the message text "OK", not by onSucceed. On
					// success the saved login is rewritten with the new password and the same name
					// and authCode, so stored credentials match the server.
					if(errorMsg.equals("OK")){
						Toaster.toast("密码修改成功!");
						//本地修改密码
						AccountController.getInstance().saveAccountInfo(context, accountInfoBean.name, change_user_pwd, accountInfoBean.authCode);
					}else {
						Toaster.toast(errorMsg);
					}
				}
			});
		}
	}
	

	@Override
	protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the account layout and wires its rows before returning it as the content view.
		View contentView = inflater.inflate(R.layout.fragment_my_account, null);
		init(contentView);
		return contentView;
	}

	public void init(View contentView) {
		// The head photo, watchword, email and password rows open the photo chooser or an editor;
		// the name and id rows only display.
		iv_head = (CircleImageView) contentView.findViewById(R.id.iv_head);
		iv_head.setOnClickListener(creatOnClickListener());

		tv_watchword = (TextView) contentView.findViewById(R.id.tv_watchword);
		tv_watchword.setOnClickListener(creatOnClickListener());

		tv_email = (TextView) contentView.findViewById(R.id.tv_email);
		tv_email.setOnClickListener(creatOnClickListener());

		tv_change_user_pwd = (TextView) contentView.findViewById(R.id.tv_change_user_pwd);
		tv_change_user_pwd.setOnClickListener(creatOnClickListener());

		tv_user_name = (TextView) contentView.findViewById(R.id.tv_user_name);
		tv_user_id = (TextView) contentView.findViewById(R.id.tv_user_id);
		
		initValue(contentView);
	}

	public void initValue(View contentView) {

		// Reads the current user; the rows and pending fields below are seeded from it.
		userInfo = AccountController.getInstance().getCurrentUser(contentView.getContext());

		ImageLoaderHelper.getInstance().loadHeaderImage(userInfo.photo, iv_head);

		// Name and employee id come from a separate UserBean lookup by user id.
		UserBean userBean = EasyImproveUtil.getUserBean(contentView.getContext(), userInfo.id);

		if (userBean != null) {
			// Without an employee name, shows the account name with the id label as placeholder;
			// otherwise shows employee name and id. For example, empty employeeName with name
			// "abc" shows "abc" and "工号".
			if (StringUtil.isNULL(userBean.employeeName)) {
				tv_user_name.setText(userBean.name);
				tv_user_id.setText("工号");
			} else {
				tv_user_name.setText(userBean.employeeName);
				tv_user_id.setText(userBean.employeeId);
			}

		} else {
			tv_user_name.setText("用户名");
			tv_user_id.setText("工号");
		}

		if (userInfo != null) {
			// Non-empty stored values seed both the row and the pending field, so pressing Done
			// without edits resends the current watchword and email.
			if (StringUtil.isNULL(userInfo.watchword)) {
				tv_watchword.setText("");
			} else {
				tv_watchword.setText(userInfo.watchword);
				watchword = userInfo.watchword;
			}

			if (StringUtil.isNULL(userInfo.email)) {
				tv_email.setText("");
			} else {
				tv_email.setText(userInfo.email);
				email = userInfo.email;
			}
		}
	}

	/**
	 * Each call builds a new listener, and all dispatch on the clicked view's id, so one factory
	 * serves every editable row.
	 */
	public View.OnClickListener creatOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.iv_head:
					uploadHeadIcon(v.getContext());
					break;
				case R.id.tv_watchword:
					// The request code given here comes back as targetRequestCode in
					// onFragmentResult; the current value pre-fills the editor.
					SuggestFragmentStarter.startEditFragment(MyAccountFragment.this, Constants.watch_word, "口号", watchword, true);
					break;
				case R.id.tv_email:
					SuggestFragmentStarter.startEditFragment(MyAccountFragment.this, Constants.email, "邮箱", email, true);
					break;
				case R.id.tv_change_user_pwd:
					// The password editor always starts blank.
					SuggestFragmentStarter.startEditFragment(MyAccountFragment.this, Constants.tv_change_user_pwd, "修改密码", "", true);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onFragmentResult(int targetRequestCode, int resultCode, String resultStr) {
		// resultCode 0 means the editor was confirmed; other codes leave everything unchanged.
		switch (targetRequestCode) {
		case Constants.watch_word:
			if (resultCode == 0) {
				tv_watchword.setText(resultStr);
				watchword = resultStr;
			}
			break;
		case Constants.email:
			if (resultCode == 0) {
				// An invalid email is rejected with a toast, and the previous pending email stays.
				if(!StringUtil.isEmail(resultStr)){
					Toaster.toast("邮箱填写错误!");
					return;
				}
				tv_email.setText(resultStr);
				email = resultStr;
			}
			break;
		case Constants.tv_change_user_pwd:
			if (resultCode == 0) {
				// The entered password is shown in the row and becomes the pending value that
				// changPwd sends on Done.
				tv_change_user_pwd.setText(resultStr);
				change_user_pwd = resultStr;
			}
			break;
		default:
			break;
		}
	}

	public void uploadHeadIcon(Context context) {
		// Opens the photo chooser; the camera or gallery reply returns to onActivityResult below.
		PhotoDialogBuilder.showChooseDialog(R.string.upload_attachments_title, PhotoDialogBuilder.PHOTO_PICKED_WITH_CAMERA, MyAccountFragment.this, -1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bundle;
		switch (requestCode) {
		case PhotoDialogBuilder.PHOTO_PICKED_WITH_CAMERA:
			// A cancelled capture wrote no file. The crop only runs if the stored path is non-empty.
			if (resultCode == Activity.RESULT_OK)
				cropImage(getActivity(), PhotoDialogBuilder.filePath);
			break;
		case PhotoDialogBuilder.PHOTO_PICKED_WITH_PICTURE_SINGLE:
			if (data == null)
				return;
			// Resolves the gallery content uri to a file path; cropImage ignores an empty result.
			Uri uri = data.getData();
			String path = MediaStoreUtils.getCapturePathFromPicture(getActivity(), uri);
			cropImage(getActivity(), path);
			break;
		case CROP_RESULT_CODE:
			if (data == null)
				return;
			// The crop reply carries the cropped file path in its "data" extra.
			bundle = data.getExtras();
			if (bundle != null) {
				String cropPath = bundle.getString("data");
				addImage(cropPath);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 添加图片
	 * 
	 * @param path
	 */
	private void addImage(String path) {
		// Previews the local file, then keeps its path as the view tag, which is how
		// uploadUsrPhoto finds the file.
		ImageLoaderHelper.getInstance().loadHeaderImage("file://" + path, iv_head);
		iv_head.setTag(path);
		
		 // The upload starts right away, not only on Done.
		 uploadUsrPhoto();
	}
	
	public void uploadUsrPhoto(){
		if (getActivity() != null){
			
			List<String> filenames = new ArrayList<String>();
			// One part name, userPhoto, pairs by index with the single file below.
			filenames.add("userPhoto");
			String headicon=(String) iv_head.getTag();
			// With no tagged path, no new photo was chosen and nothing is uploaded.
			if(!StringUtil.isNULL(headicon)){
				List<File> files = new ArrayList<File>();
				File headiconFile = new File(headicon);
				files.add(headiconFile);
				UserCenterController.getInstance().uploadUsrPhoto(getActivity(), "User", AccountController.getInstance().getCurrentUser(getActivity()).id, files, filenames, new OnReceiveListener<UserCenterBean>() {

					@Override
					public void onFinish(UserCenterBean entity, String errorMsg) {
					}

					@Override
					public void onSucceed(UserCenterBean entity, HttpResponse response) {

						if (getActivity() == null || AccountController.getInstance().getCurrentUser(getActivity()) == null)
							return;

						// The photo and thumbnail returned by the server replace the user's values
						// and are saved.
						userInfo.thumb_photo = entity.thumb_photo;
						userInfo.photo = entity.photo;

						AccountController.getInstance().setUserInfo(getActivity(), userInfo);
						AccountController.getInstance().saveUserInfo(getActivity(), userInfo);

					}
				});
			}
		}
	}

	/**
	 * 裁剪
	 * 
	 * @param context
	 * @param path
	 */
	private void cropImage(Context context, String path) {
		// An empty path, from a failed lookup or no file, starts no crop.
		if (!TextUtils.isEmpty(path)) {
			Intent intent = new Intent(context, CropImageActivity.class);
			intent.putExtra(CropImageActivity.FILE_PATH, path);
			// The crop box is 300 by 225 dp, a 4:3 shape, converted to pixels for this screen.
			int width = (int) ConversionUtil.dip2px(context, 300);
			int height = (int) ConversionUtil.dip2px(context, 225);
			intent.putExtra(CropImageActivity.CROP_WIDTH_KEY, width);
			intent.putExtra(CropImageActivity.CROP_HEIGHT_KEY, height);
			intent.putExtra(CropImageActivity.CROP_ZOOM_KEY, true);
			// Started from the activity with CROP_RESULT_CODE so onActivityResult can tell the
			// crop reply apart.
			getActivity().startActivityForResult(intent, CROP_RESULT_CODE);
		}
	}

}
