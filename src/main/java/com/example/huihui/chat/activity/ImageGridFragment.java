package com.example.huihui.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.huihui.chat.domain.VideoEntity;
import com.example.huihui.chat.video.util.AsyncTask;
import com.example.huihui.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机视频的网格：显示缩略图和时长，点选后把 "path"、"dur" 交回所在页面
 */
public class ImageGridFragment extends Fragment implements OnItemClickListener {

	private List<VideoEntity> mList = new ArrayList<VideoEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_image_grid, container, false);
		loadVideos();
		GridView grid = (GridView) view.findViewById(R.id.image_grid);
		grid.setEmptyView(view.findViewById(R.id.image_grid_empty));
		grid.setAdapter(new VideoAdapter());
		grid.setOnItemClickListener(this);
		return view;
	}

	/** 读取媒体库里的视频 */
	private void loadVideos() {
		mList.clear();
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				null, null, null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			VideoEntity entity = new VideoEntity();
			entity.ID = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
			entity.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
			entity.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
			entity.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
			entity.size = (int) cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
			mList.add(entity);
		}
		cursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VideoEntity entity = mList.get(position);
		Intent intent = new Intent();
		intent.putExtra("path", entity.filePath);
		intent.putExtra("dur", entity.duration);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	private class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_image_grid_item, parent, false);
			}
			final VideoEntity entity = mList.get(position);
			int seconds = entity.duration / 1000;
			((TextView) convertView.findViewById(R.id.image_grid_duration)).setText(
					String.format("%d:%02d", seconds / 60, seconds % 60));
			final ImageView thumb = (ImageView) convertView.findViewById(R.id.image_grid_thumb);
			thumb.setImageBitmap(null);
			thumb.setTag(entity);
			// 缩略图在后台读取，视图已换给别的视频时不再设置
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					return MediaStore.Video.Thumbnails.getThumbnail(thumb.getContext().getContentResolver(),
							entity.ID, MediaStore.Video.Thumbnails.MINI_KIND, null);
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					if (thumb.getTag() == entity) {
						thumb.setImageBitmap(bitmap);
					}
				}
			}.execute();
			return convertView;
		}
	}
}
