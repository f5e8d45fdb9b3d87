/*
 * Base for list adapters that hold a typed List instead of JSON: subclasses supply getView, while
 * this class keeps the list and the Activity and does the add, merge, update and remove steps.
 * Elements are matched with equals through List.contains and indexOf, and most changes end with
 * notifyDataSetChanged.
 */
package com.example.huihui.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class IBaseAdapter<T> extends BaseAdapter {
	protected List<T> _list;
	private Activity _activity;

	public IBaseAdapter(Activity activity) {
		_activity = activity;
		_list = new ArrayList<T>();
	}

	public Activity getContext() {
		return _activity;
	}

	/**
	 * Clears first, so a null list leaves the adapter empty; the elements go into the adapter's
	 * own list, so later changes to the caller's list have no effect.
	 */
	public void refreshDatas(List<T> list) {
		_list.clear();
		if(list != null) {
			_list.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces the equal element in place, or else inserts the new one at index 0.
	 */
	public void megerData(T t) {
		if(_list.contains(t)) {
			_list.set(_list.indexOf(t), t);
		} else {
			appendData(t,0);
		}
		notifyDataSetChanged();
	}

	public void updateData(T t) {
		if (_list.contains(t)) {
			_list.set(_list.indexOf(t), t);
		}
		notifyDataSetChanged();
	}

	public boolean containData(T t) {
		return _list.contains(t);
	}

	public void appendDatas(List<T> list) {
		if(list != null) {
			_list.addAll(list);
		}
		notifyDataSetChanged();
	}

	public int indexOf(T t) {
		return _list.indexOf(t);
	}

	public void appendData(T data) {
		if(data != null) {
			_list.add(data);
			notifyDataSetChanged();
		}
	}
	
	public void appendData(T data,int position) {
        if (data != null) {
            _list.add(position,data);
            notifyDataSetChanged();
        }
    }

	public void removeData(T data) {
		if (_list.remove(data)) {
			notifyDataSetChanged();
		}
	}
	
	public void removeDatas(List<T> list) {
        _list.removeAll(list);
        notifyDataSetChanged();
    }
	
	public T getData(int index) {
		return _list != null ? _list.get(index) : null;
	}

	/**
	 * Returns the live list; changes made through it are not followed by a notification.
	 */
	public List<T> getDatas() {
		return _list;
	}

	@Override
	public int getCount() {
		return _list != null ? _list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return _list != null ? _list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
