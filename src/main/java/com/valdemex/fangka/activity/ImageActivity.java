/*
 * Lets the user pick photos from one folder's file list shown in a grid, and returns the chosen
 * paths to the caller. initViews reads a FileTraversal from the intent's "data" extra. initData
 * then builds one ItemMomentsSharePic per file, marks those already in the "photoPaths" extra, and
 * adds a strip thumbnail for each of them. Grid taps and thumbnail taps change the same shared
 * state: each item's selected flag, the photoPaths list the adapter also holds, and the views in
 * llSelectedImage. The back button and the title button both close the activity with the current
 * paths, under different result codes.
 */
package com.valdemex.fangka.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdemex.fangka.R;
import com.valdemex.fangka.adapter.ImageAdapter;
import com.valdemex.fangka.common.BaseActivity;
import com.valdemex.fangka.entity.ItemMomentsSharePic;
import com.valdemex.fangka.utils.BitmapUtil;
import com.valdemex.fangka.utils.DensityUtil;
import com.valdemex.fangka.utils.FileTraversal;
import com.valdemex.fangka.utils.ImgCallBack;
import com.valdemex.fangka.utils.Logger;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 

* 功能说明:图片选择组件

*/
public class ImageActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout llBack;
	private TextView tvTitle,tvSelectNum;
	private TextView tvTitleButton;
	private GridView gvPhoto;
	private LinearLayout llSelectedImage;
	private ImageAdapter imageAdapter;
	private FileTraversal fileTraversal;
	private Bundle bundle;
	private List<ItemMomentsSharePic> picList;
	private ArrayList<String> photoPaths;
	/**
	 * Maps a grid position to its thumbnail in the strip, so a grid tap on a selected item can
	 * remove that exact view; a preselected path is stored under every position whose file matches
	 * it.
	 */
	private HashMap<Integer,ImageView> hashImage;
	/**
	 * Result code for leaving by the back button; the title button uses RESULT_OK instead, so the
	 * caller can tell the two exits apart while still getting the paths.
	 */
	private static final int SELECT_PHOTOS=2;//选择图片状态码
	private BitmapUtil bitmapUtil;
	private RelativeLayout rlBottom;
	/**
	 * Position given to thumbnails of preselected photos; ImageOnclick treats any negative
	 * position as "look the item up by path".
	 */
	private static final int OTHER=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_imgs);
	}

	@Override
	public void initViews() {
		llBack = (LinearLayout) findViewById(R.id.llBack);	
		llBack.setOnClickListener(this);
		tvTitleButton=(TextView) findViewById(R.id.tvTitleButton);
		tvTitleButton.setOnClickListener(this);
		tvTitleButton.setText(getString(R.string.ok));
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.my_photos));
		gvPhoto=(GridView) findViewById(R.id.gvPhoto);
		bundle=getIntent().getExtras();
		// Requires the starting intent to carry extras with a FileTraversal under "data"; initData
		// reads its fileContent, so this must run before initData.
		fileTraversal=bundle.getParcelable("data");
		llSelectedImage=(LinearLayout) findViewById(R.id.llSelectedImage);
		rlBottom=(RelativeLayout) findViewById(R.id.rlBottom);
		tvSelectNum=(TextView) findViewById(R.id.tvSelectNum);
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void initData() {
		hashImage=new HashMap<>();
		bitmapUtil=new BitmapUtil(this);
		if (getIntent().getStringArrayListExtra("photoPaths")!=null) {
			photoPaths=getIntent().getStringArrayListExtra("photoPaths");
			for (int j = 0; j < photoPaths.size(); j++) {
				ImageView image=iconImage(photoPaths.get(j));
				if (image!=null) {
					llSelectedImage.addView(image);
					tvSelectNum.setText(getString(R.string.have_select)+llSelectedImage.getChildCount()+getString(R.string.per_pic));
					for (int i = 0; i < fileTraversal.fileContent.size(); i++) {
						if (photoPaths.get(j).equals(fileTraversal.fileContent.get(i))) {
							hashImage.put(i, image);
						}
					}
				}
			}	
		}else {
			// With no preselection the list starts empty but must exist, because the adapter and
			// both click handlers add to it and remove from it.
			photoPaths=new ArrayList<>();	
		}
		picList=new ArrayList<>();
		for (int j = 0; j < fileTraversal.fileContent.size(); j++) {
			ItemMomentsSharePic item=new ItemMomentsSharePic();
			item.setFilePath(fileTraversal.fileContent.get(j));
			// Marks the item selected if its path appears anywhere in photoPaths; the break stops
			// at the first match.
			for (int i = 0; i < photoPaths.size(); i++) {
				if (item.getFilePath().equals(photoPaths.get(i))) {
					item.setSelected(true);
					break;
				}
			}
			picList.add(item);
		}		
		// The adapter receives the same photoPaths reference this activity changes, and
		// notifyDataSetChanged after each change makes the grid redraw.
		imageAdapter=new ImageAdapter(this, picList,photoPaths);
		gvPhoto.setAdapter(imageAdapter);
		
		gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				String filepath=fileTraversal.fileContent.get(position);
				
				// Requires a "numPhoto" string extra holding a decimal integer, or Integer.valueOf
				// throws; it counts photos the caller already has, leaving room for 6-numPhoto
				// more.
				int numPhoto=Integer.valueOf(getIntent().getStringExtra("numPhoto"));
				// Blocks only new selections once the limit is reached, while deselecting still
				// passes. For example, numPhoto 2 gives a limit of 4: with 4 paths selected, 4 >
				// 3, so tapping an unselected photo shows the toast with 4 and returns.
				if (photoPaths.size()>5-numPhoto) {
					if (!picList.get(position).isSelected()) {
						int num=6-numPhoto;
						Toast.makeText(ImageActivity.this, getString(R.string.the_max_can_select)+num+ getString(R.string.per_pic), Toast.LENGTH_SHORT).show();
						return;
					}
					
				}
				if (picList.get(position).isSelected()) {
					picList.get(position).setSelected(false);				
					// Removes the thumbnail stored for this position; photoPaths.remove then drops
					// only the first equal path.
					llSelectedImage.removeView(hashImage.get(position));		
					photoPaths.remove(filepath);
					tvSelectNum.setText(getString(R.string.have_select)+llSelectedImage.getChildCount()+getString(R.string.per_pic));
				}else {
					try {
						// The flag is set before the thumbnail is built, so if iconImage returns
						// null the item stays flagged but its path is not added.
						picList.get(position).setSelected(true);
						ImageView image=iconImage(filepath, position);						
						 if (image!=null) {
							 hashImage.put(position,image);
							 photoPaths.add(filepath);
							 llSelectedImage.addView(image);
							 tvSelectNum.setText(getString(R.string.have_select)+llSelectedImage.getChildCount()+getString(R.string.per_pic));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}	
				imageAdapter.notifyDataSetChanged();
			}
		});

		
	}
   @SuppressLint("NewApi")
public ImageView  iconImage( String filepath,int position) throws FileNotFoundException
  {
	   // The square side is dip2px(40) minus 10 pixels; if dip2px(40) were 120, the thumbnail
	   // would be 110 by 110 px.
	   LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(DensityUtil.dip2px(40)-10,DensityUtil.dip2px(40)-10);
	   ImageView imageView=new ImageView(this);
	   imageView.setLayoutParams(layoutParams);;
	   imageView.setBackgroundResource(R.drawable.imgbg);
       imageView.setAlpha(1.0f);
	   // BitmapUtil loads the bitmap and hands it to imgCallBack, which sets it on the view; until
	   // then only the imgbg background shows.
	   bitmapUtil.imgExecute(imageView, imgCallBack, filepath);
       imageView.setOnClickListener(new ImageOnclick(filepath, position));
		return imageView;  
	
  }
   public ImageView  iconImage( String filepath)
   {
	   LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(DensityUtil.dip2px(40)-10,DensityUtil.dip2px(40)-10);
	   Logger.i("Image=", "rlBottom.h="+DensityUtil.dip2px(40));
	   ImageView imageView=new ImageView(this);
	   imageView.setLayoutParams(layoutParams);;
	   imageView.setBackgroundResource(R.drawable.imgbg);
       imageView.setAlpha(1.0f);
	   bitmapUtil.imgExecute(imageView, imgCallBack, filepath);
       // Preselected photos have no grid position when their thumbnails are built, so the listener
       // gets OTHER.
       imageView.setOnClickListener(new ImageOnclick(filepath,OTHER));
		return imageView;   	
   }
   class ImageOnclick implements View.OnClickListener
   {
	   String filepath;
	   int position;
      public ImageOnclick(String filepath,int position)
      {
    	  this.filepath=filepath;
    	  this.position=position;
      }
	@Override
	public void onClick(View view) {
		// A known position clears that single item; otherwise every item with an equal path is
		// cleared.
		if (position>=0) {
			picList.get(position).setSelected(false);
		}else {
			// preselected images carry no grid position, look the item up by path
			for (ItemMomentsSharePic item : picList) {
				if (filepath.equals(item.getFilePath())) {
					item.setSelected(false);
				}
			}
		}
		imageAdapter.notifyDataSetChanged();
		llSelectedImage.removeView(view);
		tvSelectNum.setText(getString(R.string.have_select)+llSelectedImage.getChildCount()+getString(R.string.per_pic));
		// Removes one occurrence of the path, so the list matches the strip once the view is gone.
		photoPaths.remove(filepath);
	}
	   
   }
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
		case R.id.llBack:
			Intent intent = new Intent();
			// Going back still returns the current selection, but under code SELECT_PHOTOS rather
			// than RESULT_OK.
			intent.putStringArrayListExtra("photoPaths", photoPaths);
			setResult(SELECT_PHOTOS, intent);
	        finish();
			break;
		case R.id.tvTitleButton:
			sendFiles();	
			break;

		default:
			break;
		}
	}	
	public void sendFiles()
	{
		Intent intent = new Intent();
		intent.putStringArrayListExtra("photoPaths", photoPaths);
		setResult(RESULT_OK, intent);
        finish();
	}
     /**
      * The field initializer runs at construction, so the callback exists before initData builds
      * any thumbnail.
      */
     ImgCallBack imgCallBack=new ImgCallBack() {
		
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};
	
}
