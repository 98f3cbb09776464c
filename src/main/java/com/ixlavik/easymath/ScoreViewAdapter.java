/*
 * Adapts a Score's table to a list view, one row per entry showing name, level and correct count.
 * getCount reads the table size directly, so the adapter's own item list stays empty and every row
 * comes from the Score object.
 */
package com.ixlavik.easymath;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ScoreViewAdapter extends ArrayAdapter {
	
	Score score;
	Context mContext;
	LayoutInflater inflater;
		
	public ScoreViewAdapter(Context context, int resource, int textViewResourceId, Score s) {
		super(context, resource, textViewResourceId);
		mContext = context;
		score = s;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

		
	@Override
	public int getCount() {
		return score.table.size();
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	public static class ViewHolder {
		TextView tvName;
		TextView tvDifficulty;
		TextView tvScore;
	}
	
	@Override
	public View getView(int pos, View inView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the three TextView lookups
		// run only when a row is first inflated.
		if (inView == null) {
			inView = inflater.inflate(R.layout.score_item, parent, false);

			holder = new ViewHolder();
			holder.tvName = (TextView) inView.findViewById(R.id.name);
			holder.tvDifficulty = (TextView) inView.findViewById(R.id.difficulty);
			holder.tvScore = (TextView) inView.findViewById(R.id.score);

			inView.setTag(holder);
		} else {
			holder = (ViewHolder) inView.getTag();
		}

		holder.tvName.setText(score.table.get(pos).Name);
		holder.tvScore.setText(Integer.toString(score.table.get(pos).nbOperation));
		holder.tvDifficulty.setText(Integer.toString(score.table.get(pos).level));
		
		return inView;
	}

}
