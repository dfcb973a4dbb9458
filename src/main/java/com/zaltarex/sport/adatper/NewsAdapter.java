/*
 * Feeds a list view with article rows. addData appends articles and refreshes the view, and
 * getView fills a recycled or newly inflated row with subject, summary, creation date and an
 * optional picture.
 */
package com.zaltarex.sport.adatper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltarex.sport.R;
import com.zaltarex.sport.bean.Article;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of health articles: picture, subject, summary and date.
 */
public class NewsAdapter extends BaseAdapter {
	private Context context;
	private List<Article> datas = new ArrayList<Article>();

	public NewsAdapter(Context context) {
		this.context = context;
	}

	public void addData(List<Article> articles) {
		if (articles != null) {
			datas.addAll(articles);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		datas.clear();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_news_item, parent, false);
		}
		// gmtCreate is read as epoch milliseconds and shown as yyyy-MM-dd in the device time zone,
		// so 0 shows 1970-01-01 under UTC. A null gmtCreate shows an empty date.
		Article article = datas.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(article.subject);
		((TextView) convertView.findViewById(R.id.content)).setText(article.summary);
		((TextView) convertView.findViewById(R.id.time)).setText(article.gmtCreate == null ? ""
				: new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(article.gmtCreate)));
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		// isEmpty treats null and an empty string alike. GONE lets the row close up, so a recycled
		// row that hid its image must be made visible again before loading.
		if (!TextUtils.isEmpty(article.imageUrl)) {
			image.setVisibility(View.VISIBLE);
			Glide.with(context).load(article.imageUrl).into(image);
		} else {
			image.setVisibility(View.GONE);
		}
		return convertView;
	}
}
