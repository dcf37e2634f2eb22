/*
 * Shows a full-screen dialog that pages through the .jpg files in the "Inta Save Pro" folder on
 * external storage, opening at the position given in its arguments. onCreateView lists the paths,
 * binds them to a pager adapter and shows an "n of total" label that the page listener keeps
 * current. The back button closes the dialog. Share decodes the current image and passes it to the
 * utility class. Delete removes the file and its list entry, rebuilds the adapter, reselects the
 * position and sends "delete_intent_filter".
 */
package com.dorvanex.intadownload.intadownload3_ui;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvanex.intadownload.R;
import com.dorvanex.intadownload.intadownload3_utils.intadownload3_MethodUtils;

import java.io.File;
import java.util.ArrayList;

public class intadownload3_SlideshowDialogFragment extends DialogFragment implements View.OnClickListener
{
	private ImageView intadownload3_imgBack;
	private ImageView intadownload3_imgDelete;
	private ImageView intadownload3_imgShare;
	private ViewPager intadownload3_viewPager;
	private TextView intadownload3_lblCount;
	/**
	 * Same list object the adapter reads, so removing an entry here changes what any adapter built
	 * from it reports.
	 */
	private ArrayList<String> intadownload3_paths;
	private int intadownload3_selectedPosition = 0;
	private MyViewPagerAdapter intadownload3_myViewPagerAdapter;

    public intadownload3_SlideshowDialogFragment(){};

	static intadownload3_SlideshowDialogFragment newInstance()
	{
		return new intadownload3_SlideshowDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.intadownload3_fragment_image_slider, container, false);
		intadownload3_imgBack = v.findViewById(R.id.imgBack);
		intadownload3_imgShare = v.findViewById(R.id.imgShare);
		intadownload3_viewPager = v.findViewById(R.id.viewpager);
		intadownload3_lblCount = v.findViewById(R.id.lbl_count);
		intadownload3_imgDelete = v.findViewById(R.id.imgDelete);
		intadownload3_imgDelete.setOnClickListener(this);
		intadownload3_imgBack.setOnClickListener(this);
		intadownload3_imgShare.setOnClickListener(this);

		intadownload3_paths = getImageInFolder(getActivity());
		// Arguments must carry a "position" int before the view is created; newInstance sets no
		// arguments.
		intadownload3_selectedPosition = getArguments().getInt("position");

		intadownload3_myViewPagerAdapter = new MyViewPagerAdapter(intadownload3_paths);
		intadownload3_viewPager.setAdapter(intadownload3_myViewPagerAdapter);
		intadownload3_viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

		setCurrentItem(intadownload3_selectedPosition);

		return v;
	}

	private void setCurrentItem(int position)
	{
		// Passes false so the pager jumps to the page without a scroll animation.
		intadownload3_viewPager.setCurrentItem(position, false);
		// Reads the field rather than the parameter; the only caller passes that same field.
		displayMetaInfo(intadownload3_selectedPosition);
	}

	//	page change listener
	ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int position)
		{
			displayMetaInfo(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2){}

		@Override
		public void onPageScrollStateChanged(int arg0){}
	};

	private void displayMetaInfo(int position)
	{
		// Converts the zero-based index to one-based, e.g. position 2 of 5 paths gives "3 of 5".
		intadownload3_lblCount.setText((position + 1) + " of " + intadownload3_paths.size());
	}



	//	adapter
	public class MyViewPagerAdapter extends PagerAdapter
	{

		private LayoutInflater layoutInflater;
		private ArrayList<String> paths;

		public MyViewPagerAdapter(ArrayList<String> paths)
		{
			this.paths = paths;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Fetches the inflater on each call, so getActivity() must be non-null whenever the
			// pager creates a page.
			layoutInflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = layoutInflater.inflate(R.layout.intadownload3_image_fullscreen_preview, container, false);

			ImageView imageViewPreview = view.findViewById(R.id.image_preview);

			String path = paths.get(position);

			//			load image by glide
			Glide.with(getActivity()).load(path).
					thumbnail(0.5f).
					crossFade().
					diskCacheStrategy(DiskCacheStrategy.ALL).
					into(imageViewPreview);

			// The pager expects instantiateItem to attach its own view; isViewFromObject then
			// matches pages by this returned view.
			container.addView(view);

			return view;
		}

		@Override
		public int getCount()
		{
			return paths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj)
		{
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Applied in onCreate so the dialog uses the full-screen, untitled theme.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.imgBack:
				dismiss();
				break;

			case R.id.imgShare:
				// Decodes the whole file at the page now showing, not the page the dialog opened
				// on.
				Bitmap bitmap = BitmapFactory.decodeFile(intadownload3_paths.get(intadownload3_viewPager.getCurrentItem()));
				intadownload3_MethodUtils.intadownload3_shareImage(getActivity(), bitmap);
				break;

			case R.id.imgDelete:

				int position = intadownload3_viewPager.getCurrentItem();
				File file = new File(intadownload3_paths.get(position));

				if(file.exists())
				{
					// Count left after this delete, e.g. 5 images leave 4.
					int total = intadownload3_paths.size() - 1;

					// Dismisses when the last image goes, yet the delete and the steps below still
					// run.
					if(total == 0)
						dismiss();
					file.delete();

					// With 5 images, deleting index 0 shows "1 of 4" and deleting index 3 shows "3
					// of 4".
					if(position == 0)
						intadownload3_lblCount.setText((position + 1) + " of " + total);
					else
						intadownload3_lblCount.setText(position + " of " + total);

					intadownload3_paths.remove(intadownload3_viewPager.getCurrentItem());

					// A new adapter is bound so the pager rebuilds its pages from the shortened
					// list.
					intadownload3_myViewPagerAdapter = new MyViewPagerAdapter(intadownload3_paths);
					intadownload3_viewPager.setAdapter(intadownload3_myViewPagerAdapter);

					// Reselects the old index 10 ms later from the pager's queue, after the new
					// adapter is in place; that index now holds the next image.
					intadownload3_viewPager.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							intadownload3_viewPager.setCurrentItem(position);
						}
					}, 10);

					// Tells receivers registered for this action that a saved image was removed.
					Intent intent = new Intent("delete_intent_filter");
					getActivity().sendBroadcast(intent);

				}
				break;
		}
	}

	public ArrayList<String> getImageInFolder(Context context)
	{
		ArrayList<String> FilePathStrings = new ArrayList<String>();

		File file = null;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			// Without mounted storage, file stays null and an empty list is returned.
			Toast.makeText(getActivity(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
		}
		else
		{
			//			hien thi tat ca trong thu muc
			String root = Environment.getExternalStorageDirectory().getAbsolutePath();
			file = new File(root + "/Inta Save Pro");

			if(!file.exists())
			{
				// Creates the folder when it is absent, so a first run yields an empty list, not a
				// missing directory.
				file.mkdirs();
			}
		}

		if (file != null && file.isDirectory())
		{
			File[] listFile = file.listFiles();
			// listFiles() returns null when the folder cannot be read: no files then.
			for (int i = 0; listFile != null && i < listFile.length; i++)
			{
				// Case-sensitive substring test on the full path: "a.jpg" and "a.jpg.tmp" both
				// match, "a.JPG" does not.
				if(listFile[i].getAbsolutePath().contains(".jpg"))
				{
					FilePathStrings.add(listFile[i].getAbsolutePath());
				}
			}
		}

		return FilePathStrings;
	}
}
