/*
 * Shows the images of one album for selection and sends the choice back to the screen that opened
 * it. setup reads the source flag from the arguments. For FROM_SUGGEST, it finds the
 * AddSuggestFragment by tag, seeds the adapter with that fragment's photos and wires the done
 * button to return both selection lists. The button label follows the selected count through the
 * adapter's TextCallback.
 */
package com.evdevex.easyimproveclient.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.evdevex.easyimproveclient.R;
import com.evdevex.easyimproveclient.suggest.ui.addsuggest.AddSuggestFragment;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.derive.base.BaseFragment;

public class ImageGridFragment extends BaseFragment
{
	public static final String BUNDLE_KEY = "BUNDLE_KEY";
	public static final int FROM_SUGGEST = 1;
	/**
	 * Upper limit on selected images; ImageGridAdapter's click handler enforces it.
	 */
	public static final int MAX_SIZE = 4;
	private int mFrom;
	private ImageGridAdapter mImageAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return setup(inflater.inflate(R.layout.bbs_image_grid_main, null));
	}

	private View setup(View contentView)
	{
		final Button button = (Button) contentView.findViewById(R.id.bt);
		mFrom = getArguments().getInt(BUNDLE_KEY);
		ArrayList<String> lastedSelectedList = null;
		// FROM_SUGGEST is the only source handled here. It supplies both the starting selection
		// and the target of the done button.
		if (mFrom == FROM_SUGGEST)
		{
			AddSuggestFragment fragment = (AddSuggestFragment) getActivity().getSupportFragmentManager().findFragmentByTag(AddSuggestFragment.ADD_SUGGEST_FRAGMENT_TAG);
			lastedSelectedList = fragment.getPhotos();
			button.setOnClickListener(createOnClickListener(fragment));
		}
		// The label starts with the count of photos chosen earlier; for example, two earlier
		// photos show 完成(2).
		button.setText("完成" + "(" + lastedSelectedList.size() + ")");
		GridView gridView = (GridView) contentView.findViewById(R.id.gridview);
		mImageAdapter = new ImageGridAdapter();
		// The adapter changes this list in place as images are toggled.
		mImageAdapter.setSelectedList(lastedSelectedList);
		gridView.setAdapter(mImageAdapter);
		// The items are the param that GalleryFragment set through setParam from a bucket's
		// ImageItem list.
		List<ImageItem> data = (List<ImageItem>) getParams();
		mImageAdapter.setData(data);
		mImageAdapter.setTextCallback(new ImageGridAdapter.TextCallback()
		{
			public void onListen(int count)
			{
				button.setText("完成" + "(" + count + ")");
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only redraws the grid; selection changes happen in the adapter's image click
				// listener.
				mImageAdapter.notifyDataSetChanged();
			}

		});
		return contentView;
	}
	
	private View.OnClickListener createOnClickListener(final BaseFragment baseFragment)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (baseFragment != null)
				{
					// Gives AddSuggestFragment the full selection and the paths newly picked here,
					// then calls finishFragment with GalleryFragment's canonical name.
					if (mFrom == FROM_SUGGEST)
					{
						((AddSuggestFragment) baseFragment).update(mImageAdapter.mSelectedList, mImageAdapter.mNewSelectedList);
					}
					finishFragment(GalleryFragment.class.getCanonicalName());
				}
			}
		};
	}
}
