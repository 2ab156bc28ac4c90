/*
 * Binds an array of ICharCode entries to list rows, each showing an entry's character and code in
 * the result_row layout.
 */
package com.brilenix.app.cccm.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilenix.app.cccm.R;
import com.brilenix.app.cccm.data.ICharCode;

public class CResultListAdapter extends ArrayAdapter<ICharCode> {

	private Context m_Context;
	private ICharCode[] m_Values;
	
	public CResultListAdapter(Context context, ICharCode[] gsData) {
		// The base adapter gets the same array, so the list's item count matches gsData's length.
		super(context, R.layout.result_row,gsData);
		m_Context = context;
		m_Values = gsData;
	}
	
	@Override
	public View getView(int iPos, View cView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because the list view adds the returned row itself.
		View rowView = inflater.inflate(R.layout.result_row,parent,false);
		TextView tViewChar = (TextView)rowView.findViewById(R.id.tvChar);
		TextView tViewCode = (TextView)rowView.findViewById(R.id.tvCode);
		// iPos indexes m_Values directly, so it must lie within the constructor's array.
		tViewChar.setText(m_Values[iPos].GetChar());
		tViewCode.setText(m_Values[iPos].GetCode());
		return rowView;
	}

}
