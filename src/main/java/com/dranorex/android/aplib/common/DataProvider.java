/*
 * Wraps a list with index checks and mirrors its size in the public length field, which each
 * mutating method refreshes after it changes the list.
 */
package com.dranorex.android.aplib.common;

import java.util.ArrayList;
import java.util.List;

public class DataProvider<T> {
	private List<T> _dataList = null;
	public int length = 0;
	
	public DataProvider(){
		_dataList = new ArrayList<T>();
	}
	
	public T getItemAt(int i){
		// Only the upper bound is checked here and in the methods below; a negative index reaches
		// the list, which throws IndexOutOfBoundsException instead.
		if(i >= _dataList.size()){
			throw new ArrayIndexOutOfBoundsException(i);
		}
		return _dataList.get(i);
	}

	@SuppressWarnings("unchecked")
	public <P> P getDataAt(int i){
		if(i >= _dataList.size()){
			throw new ArrayIndexOutOfBoundsException(i);
		}
		return (P)_dataList.get(i);
	}

	public Class<?> getDataTypeAt(int i){
		if(i >= _dataList.size()){
			throw new ArrayIndexOutOfBoundsException(i);
		}
		return _dataList.get(i).getClass();
	}

	public void addItem(T item){
		_dataList.add(item);
		length = _dataList.size();
	}

	public void addItemAt(int i, T item){
		// Rejects i equal to size, so this method cannot append at the end; addItem does that.
		if(i >= _dataList.size()){
			throw new ArrayIndexOutOfBoundsException(i);
		}
		_dataList.add(i, item);
		length = _dataList.size();
	}

	public void removeItem(T item){
		if(item != null){
			// Walks backward so that removing an element does not shift indexes still to be
			// visited; every equal occurrence is removed, and a null item changes nothing.
			for(int i = _dataList.size() - 1; i >= 0; --i){
				if(_dataList.get(i).equals(item)){
					_dataList.remove(i);
				}
			}
			length = _dataList.size();
		}
	}

	public T removeItemAt(int i){
		if(i >= _dataList.size()){
			throw new ArrayIndexOutOfBoundsException(i);
		}
		T r = _dataList.remove(i);
		length = _dataList.size();
		return r;
	}

	public void removeAll(){
		_dataList.clear();
		length = _dataList.size();
	}
}
