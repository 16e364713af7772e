/*
 * Base fragment that saves its request parameters, passes a result back to its target fragment,
 * pushes and pops fragments on the activity back stack, and shows two overlay views: a loading
 * page and a progress view. The overlays are tracked by flags and remembered parent ids, not by
 * whether they are attached. onDestroyView detaches them and leaves the flags set, so
 * onViewCreated attaches them again to the new view. Most startFragment overloads pass their
 * values into the seven-argument version, which adds the fragment to R.id.main and to the back
 * stack. mLastStackName and mLastFragment link one start to the next.
 */
package org.quatetix.derive.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.Serializable;

import org.quatetix.derive.util.DeviceUtil;
import org.quatetix.derive.views.actionbar.NormalActionBar;
import org.quatetix.library.R;

public class BaseFragment extends Fragment {
	/**
	 * Key under which the chosen back-stack name is put into the started fragment's arguments.
	 */
	public static final String FRAGMENT_TAG_KEY = "fragment.tag";
	public static final String FRAGMENT_STACKNAME = "fragment.stackName";
	public static final int REQUEST_SIZE=10;
	public static final int FIRST = 1;
	public static final int REFRESH = 2;
	public static final int MORE = 3;
	/** 请求参数 */
	private Serializable mParams;
	protected NormalActionBar mActionBar;
	/** 默认返回结果码-1 */
	private int resultCode =-1;
	/** 是否显示加载页 */
	private boolean isLoadingPageShown;
	/**
	 * Means the progress view should be showing. It stays true after the view is detached on view
	 * destruction, so the overlay comes back.
	 */
	private boolean isProgressShown;
	/** 加载显示的页面 */
	private LoadingPage mLoadingPage;
	private View mProgressView;
	/**
	 * Back-stack name and instance of the fragment most recently started from this one. The next
	 * startFragment uses them to decide what to pop.
	 */
	private String mLastStackName;
	private Fragment mLastFragment;
	private String resultStr = "";
	/**
	 * -1 means the overlay is added to the root view rather than to a child found by id.
	 */
	private int mLoadingPageParentId = -1;
	private int mProgressViewParentId = -1;
	/**
	 * 获取请求参数
	 * 
	 * @return
	 */
	public Serializable getParams() {
		return mParams;
	}
	
	/** 
	 * 设置请求参数，可以在跳转页面时，带参数过去 setParam(object)之后，在自己的页面getParams来得到这个object
	 * @param params
	 */
	public void setParam(Serializable params) {
		this.mParams = params;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored only when non-null; onCreate reads it back under the same key.
		if (mParams != null) {
			outState.putSerializable("SerializableParams", mParams);
		}
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null ) {
			mParams = savedInstanceState.getSerializable("SerializableParams");
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		/** 隐藏输入法 */
		DeviceUtil.hideSoftInput(getActivity(), getView().getWindowToken());
		
		  // Attaches again any overlay that was showing when the previous view was destroyed.
		  if (isLoadingPageShown) {
			  displayLoadingPage(mLoadingPageParentId);
		   }
		  if (isProgressShown) {
			  displayProgressView(mProgressViewParentId);
		   }
		  // The action bar is optional. Only layouts that contain R.id.action_bar get setup called
		  // on it.
		  mActionBar=(NormalActionBar)view.findViewById(R.id.action_bar);
		  if (mActionBar!=null) {
			  mActionBar.setup(this);
		  }
	}
	
	@Override
	public void onResume() {
		// The action bar is told before super.onResume here, and after super.onPause in onPause.
		if (mActionBar!=null) {
			mActionBar.onResume();
		}
		super.onResume();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mActionBar!=null) {
			mActionBar.onPause();
		}
	}
	
	@Override
	public void onDestroyView() {
		if (getView() !=null) {
			/** 隐藏输入法 */
			DeviceUtil.hideSoftInput(getActivity(),  getView().getWindowToken());
		}
		
		super.onDestroyView();
		/** 处理Fragment返回值 */
		Fragment f = getTargetFragment();
		if (f != null && f instanceof BaseFragment) {
			BaseFragment tf = (BaseFragment)f;
			tf.onFragmentResult(getTargetRequestCode(), getResultCode(), getResultStr());
		}
		
		 /** 移除加载页 */
        removeLoadingPage();
        /** 移除点点点加载页 */
        removeProgressView();	
        // The overlays were already detached above; this removes the remaining children of the
        // root.
        if (getView() != null) {
        	((ViewGroup) getView()).removeAllViews();
        }
	}
	
	/** 设置返回码，如果不设置默认是-1 */
	protected void setResultCode(int code) {
		this.resultCode = code;
	}
	
	/** 取得返回码*/
	protected int getResultCode() {
		return resultCode;
	}
	
	/** 设置返回字符串 */
	protected void setResultStr(String result) {
		this.resultStr = result;
	}
	
	/** 获取返回字符串 */
	protected String getResultStr() {
		return this.resultStr;
	}
	
	/** 接收Fragment的返回结果 */
	protected void onFragmentResult(int requestCode, int resultCode, String resultStr) {
		
	}
	
	/** 重新加载数据 */
	protected void onReload(Context context) {
		
	}
	
	/**
	 * Back is consumed only when the progress view is attached; it is closed and true is returned.
	 * The loading page is not considered.
	 */
	public boolean onBackPressed() {
		boolean closeProgressView = false;
		if(isProgressViewShow()) {
			closeProgressView();
			closeProgressView = true;
		}
		return closeProgressView;
	}
	
	/** 按键处理 */
	public void onKeyDown(int keyCode, KeyEvent event) {
		
	}
	
	/** 启动Fragment */
	public void startFragment(Fragment fragment) {
		// With null arguments this ends in the seven-argument version with animation on and
		// finishLastFragment true.
		startFragment(fragment, null, null, null);
	}
	
	public void startFragment(Fragment fragment, String stackName) {
		startFragment(fragment, null, stackName, null);
	}
	
	public void startFragment(Fragment fragment, String stackName, boolean aminEnable) {
		startFragment(fragment, null, stackName, null, aminEnable);
	}
	
	/** 启动Fragment 带参数*/
	public void startFragment(Fragment fragment, Bundle args) {
		startFragment(fragment, args, null, null);
	}
	
	/** 启动Fragment 带参数 和 FragmentTag*/
	public void startFragment(Fragment fragment, Bundle args, String fragmentTag) {
		startFragment(fragment, args, null, fragmentTag);
	}
	
    /**
     * Keeps the previous fragment when finishLastFragment is false; its stack entry is then
     * forgotten by the next start.
     */
    public void startFragment(Fragment fragment, String stackName, boolean aminEnable, boolean finishLastFragment) {
        startFragment(fragment, R.id.main, null, stackName, null, aminEnable, finishLastFragment);
    }
    
    public void startFragment(Fragment fragment, Bundle args, boolean finishLastFragment) {
        startFragment(fragment, R.id.main, args, null, null, true, finishLastFragment);
    }
    
    //退出当前Fragment、启动新的Fragment、FragmentTag
    public void startFragment(Fragment fragment, Bundle args, String stackName, String fragmentTag) {
        startFragment(fragment, R.id.main, args, stackName, fragmentTag, true, true);
    }
    
	public void startFragment(Fragment fragment, Bundle args, String stackName, String fragmentTag, boolean aminEnable) {
		startFragment(fragment, R.id.main, args, stackName, fragmentTag, aminEnable, true);
	}
	
    /**
     * 启动Fragment，可选使用Animation对Fragment进行出现、销毁操作，并且对Fragment进行"栈"处理
     * 
     * @param fragmentToStart   准备启动的Fragment的实例
     * @param viewId   			准备启动的Fragment所在的ViewGroup的ID
     * @param args         		Fragment携带的参数
     * @param stackName    		Fragment的栈标识（如果没有特殊需要，可以指定为空）
     * @param fragmentTag  		Fragment的标识
     * @param aminEnable   		Fragment在"栈"中移动的时候是否启动动画
     * @param finishLastFragment 是否先结束上一次启动的Fragment
     */
    public void startFragment(Fragment fragmentToStart, int viewId, Bundle args, String stackName, String fragmentTag,
    		boolean aminEnable, boolean finishLastFragment) {
        // Only the last stack name is remembered. With finishLastFragment it is popped,
        // inclusively, before the new fragment is pushed, so consecutive starts replace each
        // other; once that fragment has left the stack nothing is popped, since an older entry,
        // this fragment's own among them, may share its name. Without it the old entry stays on
        // the stack but is forgotten here.
        if (!TextUtils.isEmpty(mLastStackName)) {
            if (finishLastFragment && mLastFragment.isAdded()) {
                finishFragment(mLastStackName);
            }
            mLastStackName = null;
        }

        // Starts from a new Bundle so the stack name below can always be stored.
        if (args == null) {
            args = new Bundle();
        }

        // The default name is the class name, so repeated starts of the same class share a
        // back-stack name.
        if (stackName == null) {
            stackName = fragmentToStart.getClass().getName();
        }

        args.putString(FRAGMENT_STACKNAME, stackName);

        mLastStackName = stackName;
        mLastFragment = fragmentToStart;

        // The bookkeeping above is already updated even when there is no activity and nothing is
        // committed.
        FragmentActivity activity = getActivity();
        if (activity != null) {
        	FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction tranc = fm.beginTransaction();
            fragmentToStart.setArguments(args);
            if (aminEnable) {
                // The same pair of animations is used for entering and exiting, on both push and
                // pop.
                tranc.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_left_out);
            }
           // Uses add, not replace, so the previous fragment stays in the container under the new
           // one.
           tranc.add(viewId, fragmentToStart, fragmentTag);
           tranc.addToBackStack(stackName);
            // Allows a commit after state has been saved. executePendingTransactions then runs it
            // at once, so the fragment is attached when this call returns.
            tranc.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }
	/** 结束当前Fragment（弹出栈顶记录），并关闭进度条 */
	public void finishFragment() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// Pops only the top entry. The progress view is closed only when an activity exists.
			activity.getSupportFragmentManager().popBackStackImmediate();
			closeProgressView();
		}
	}
	
	/** 弹出栈中直到stackName（包含）的所有记录 */
	public void finishFragment(String stackName) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// The named entry itself is popped too.
			activity.getSupportFragmentManager().popBackStackImmediate(stackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	/** 显示正在加载中页面 content */
	public void showLoadingPage() {
		// -1 attaches the page to the root view.
		showLoadingPage(-1);
	}
	
	/** 显示正在加载中页面 content */
	public void showLoadingPage(boolean requestFailed) {
		// The icon is removed even when the page was already showing, leaving only the reload
		// button.
		showLoadingPage(-1);
		if (requestFailed) {
			removeLoadingIcon();
		}
	}
	
    public void showLoadingPage(int loadingPageParentId) {
        // Does nothing while the flag is set, even if a different parent id is passed.
        if (!isLoadingPageShown) {
            isLoadingPageShown = true;
            if (mLoadingPage == null) {
                mLoadingPage = createLoadingPage();
            }
            mLoadingPageParentId = loadingPageParentId;
            // Puts a reused page back into its loading state before it is attached.
            mLoadingPage.loading();
            displayLoadingPage(loadingPageParentId);
            
        }
    }
	
	/**
	 * Same as the single-argument version, but can also drop the loading icon.
	 */
	public void showLoadingPage(int loadingPageParentId, boolean requestFailed) {
		 if (!isLoadingPageShown) {
	            isLoadingPageShown = true;
	            if (mLoadingPage == null) {
	                mLoadingPage = createLoadingPage();
	            }
	            mLoadingPageParentId = loadingPageParentId;
	            mLoadingPage.loading();
	            displayLoadingPage(loadingPageParentId);
		 }
		 if (requestFailed) {
			 removeLoadingIcon();
		 }
	}
	
	/** 显示加载失败页面 content */
	public void setLoadFailedMessage(String message) {
		// Does nothing if no loading page has been created yet.
		if (mLoadingPage !=null) {
			mLoadingPage.failed(message);
		}
	} 
	
	public void setLoadFailedMessage(int message) {
		if (mLoadingPage != null) {
			mLoadingPage.failed(message);
		}		    
	}
	
	
	/** 关闭加载中页面*/
	public void closeLoadingPage() {
		// Clearing the flag stops onViewCreated from attaching the page again.
		isLoadingPageShown = false;
		removeLoadingPage();
	}
	
	/** 移除菊花和文字信息等,留重新加载的Button */
	public void removeLoadingIcon() {
		// Needs an earlier showLoadingPage call, which creates mLoadingPage.
		mLoadingPage.removeLoadingIcon();
	}
	
	 /**
	  * Only detaches the page; the instance and the flag are kept for reuse.
	  */
	 private void removeLoadingPage() {
	        if (mLoadingPage != null) {
	            ViewGroup parent = (ViewGroup) mLoadingPage.getParent();
	            if (parent != null) {
	            	parent.removeView(mLoadingPage);
	            }
	        }
	    }
	
	private boolean displayLoadingPage(int loadingPageParentId) {
		return displayView(mLoadingPage, loadingPageParentId);
	}
	
	/** 创建加载中页面 */
	private LoadingPage createLoadingPage() {
		Context context = getActivity();
		// Routes the page's reload action to this fragment's onReload.
		LoadingPage loadingPage = new LoadingPage(context) {
			@Override
			protected void reload(Context context) {
				BaseFragment.this.onReload(context);
			}
		};
		return loadingPage;
	}
	
    public void showProgressView() {
        showProgressView(-1);
    }

    /** 显示加载动画的进度条 */
    public void showProgressView(int progressViewParentId) {
        // Like the loading page, this does nothing while already marked shown.
        if (!isProgressShown) {
            isProgressShown = true;
            if (mProgressView == null) {
                mProgressView = createProgressView();
            }
            mProgressViewParentId = progressViewParentId;
            displayProgressView(progressViewParentId);
        }
    }

    public void closeProgressView() {
        isProgressShown = false;
        removeProgressView();
    }

    private void removeProgressView() {
    	if (mProgressView != null) {
    		ViewGroup parent= (ViewGroup) mProgressView.getParent();
    		if (parent != null) {
    			parent.removeView(mProgressView);
    		}
    	}
    	
    }

    /**
     * The view counts as shown only while it has a parent.
     */
    private boolean isProgressViewShow() {
        if (mProgressView != null) {
            ViewGroup parent = (ViewGroup) mProgressView.getParent();
            return parent == null ? false : true;
        } else {
            return false;
        }
    }

    private boolean displayProgressView(int progressViewParentId) {
        return displayView(mProgressView, progressViewParentId);
    }
    
    private View createProgressView() {
        // Inflated without a parent; displayView supplies MATCH_PARENT layout params when adding
        // it.
        View progressView = LayoutInflater.from(getActivity()).inflate(R.layout.common_progress_layout, null);
        return progressView;
    }

    /** 
     * 把某一个view显示到某一个ViewGroup中 
     * 
     * @return boolean 返回是否显示成功 
     */
    private boolean displayView(View target, int parentViewId) {
        // -1 appends the view as the last child, drawn on top. A LinearLayout parent gets index 0,
        // so the view goes first in its row.
        int index = -1;
        View rootView = getView();
        ViewGroup parent = null;
        if (rootView != null && target != null) {
            // Without an id the root view itself is the parent, so it must be a ViewGroup.
            if (parentViewId != -1) {
                parent = (ViewGroup) rootView.findViewById(parentViewId);
                if (parent instanceof LinearLayout) {
                    index = 0;
                }
            } else {
                parent = (ViewGroup) rootView;
            }

            if (parent != null) {
                parent.addView(target, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        // False when the root view, the target or the named parent is missing. The flag stays set,
        // so the next onViewCreated tries again.
        return parent == null ? false : true;
    }
    
    public String getLastStackName() {
        return mLastStackName;
    }
}
