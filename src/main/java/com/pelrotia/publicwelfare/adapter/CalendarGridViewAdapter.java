/*
 * Fills a six-week month grid of dates and marks the days found in a list of sign-in records. The
 * constructor posts a background task that moves the given Calendar to the first cell, collects 42
 * consecutive dates into titles, and then redraws. Until that task finishes, titles is null and
 * the grid shows no cells. Each cell is black for the shown month, grey for neighbouring days,
 * orange for today, and switches to the sign-in layout when a record matches its day.
 * refreshAction swaps in new records and redraws.
 */
package com.pelrotia.publicwelfare.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotia.baselibrary.entity.BookReadSigninEntity;
import com.pelrotia.baselibrary.utils.DateUtils;
import com.pelrotia.publicwelfare.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarGridViewAdapter extends BaseAdapter {
	/**
	 * This is the caller's Calendar, not a copy, so building the grid moves it to the first cell
	 * and then 42 days past that.
	 */
	private Calendar calStartDate = Calendar.getInstance();// 当前显示的日历
	private Calendar calToday = Calendar.getInstance(); // 今日
	/**
	 * Set while the grid is built and read by getView to grey out days outside this month.
	 */
	private int iMonthViewCurrentMonth = 0; // 当前视图月
	private List<BookReadSigninEntity> signDates = new ArrayList<BookReadSigninEntity>();

	ArrayList<Date> titles;

	private Activity activity;
	Resources resources;

	/**
	 * The Handler posts to the constructing thread's looper, so the task starts only after the
	 * constructor has returned.
	 */
	public CalendarGridViewAdapter(Activity activity, Calendar calStartDate) {
		this.calStartDate = calStartDate;
		this.activity = activity;
		resources = this.activity.getResources();

		new Handler().post(new Runnable() {
			@Override
			public void run() {
				new AsyncTask<Void, Void, ArrayList<Date>>() {
					@Override
					protected ArrayList<Date> doInBackground(Void... params) {
						return getDates();
					}

					@Override
					protected void onPostExecute(ArrayList<Date> titleDates) {
						titles = titleDates;
						notifyDataSetChanged();
					}
				}.execute();
			}
		});
	}

	// 根据改变的日期更新日历
	// 填充日历控件用
	private void UpdateStartDateForMonth() {
		// For a month whose 1st is a Wednesday, DAY_OF_WEEK is 4, so iDay is 4 minus 2, which is
		// 2. Going back 2 days reaches Monday, and going back one more reaches Sunday. A 1st on
		// Sunday gives minus 1, which becomes 6, so the grid starts on the Sunday a full week
		// earlier. Either way the first cell is a Sunday.
		calStartDate.set(Calendar.DATE, 1); // 设置成当月第一天
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);// 得到当前日历显示的月

		// 星期一是2 星期天是1 填充剩余天数
		int iDay = 0;
		int iFirstDayOfWeek = Calendar.MONDAY;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0)
				iDay = 6;
		}
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
		calStartDate.add(Calendar.DAY_OF_MONTH, -1);
	}

	private ArrayList<Date> getDates() {
		UpdateStartDateForMonth();
		ArrayList<Date> alArrayList = new ArrayList<Date>();
		// 42 cells make six rows of seven days, which is enough for any month after the leading
		// days.
		for (int i = 1; i <= 42; i++) {
			alArrayList.add(calStartDate.getTime());
			calStartDate.add(Calendar.DAY_OF_MONTH, 1);
		}
		return alArrayList;
	}

	@Override
	public int getCount() {
		return titles == null ? 0 : titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		private TextView dayTextView;
		private TextView singDayTextView;
		private LinearLayout signInLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder =new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_signin_calendar, null);
			holder.dayTextView = convertView.findViewById(R.id.day_tv);
			holder.singDayTextView= convertView.findViewById(R.id.sing_day_tv);
			holder.signInLayout= convertView.findViewById(R.id.sing_layout);
			// The holder is stored under the day_tv id key, so it must be read back with the same
			// key.
			convertView.setTag(R.id.day_tv,holder);
		}else{
			holder = (ViewHolder) convertView.getTag(R.id.day_tv);
		}

		Date myDate = (Date) getItem(position);
		SimpleDateFormat sdw = new SimpleDateFormat("yyyy-MM-dd");
		final Calendar dateCalendar = java.util.Calendar.getInstance();
		dateCalendar.setTime(myDate);
		int iMonth = dateCalendar.get(Calendar.MONTH);
		int iWeekday = dateCalendar.get(Calendar.DAY_OF_WEEK);

		if(iMonth==iMonthViewCurrentMonth) {
			holder.dayTextView
					.setTextColor(resources.getColor(R.color.calendar_black));
		}else {
			holder.dayTextView
					.setTextColor(resources.getColor(R.color.calendar_grey));
		}

		// Checked after the month colour so that today's orange overrides black or grey.
		if (equalsDate(calToday.getTime(),myDate)) {
			holder.dayTextView.setTextColor(resources.getColor(R.color.calendar_orange));
		}

		// A signed day hides the plain number and shows the sign-in layout, which repeats the same
		// day number.
		if(isSignData(myDate)){
			holder.dayTextView.setVisibility(View.GONE);
			holder.signInLayout.setVisibility(View.VISIBLE);

		}else{
			holder.dayTextView.setVisibility(View.VISIBLE);
			holder.signInLayout.setVisibility(View.GONE);
		}
		int day=myDate.getDate();
		holder.dayTextView.setText(String.valueOf(day));
		holder.singDayTextView.setText(String.valueOf(day));


		return convertView;
	}

	private Boolean equalsDate(Date calendar,Date date){
		// Compares year, month and day in the default time zone and ignores the time of day.
		if(calendar.getYear()==date.getYear()&&calendar.getMonth()==date.getMonth()&&calendar.getDate()==date.getDate()){
			return true;
		}
		return false;
	}

	private Boolean isSignData(Date date){

		// The cell date is formatted as yyyyMMdd, and a record matches only if the helper formats
		// its sign time to the same text. A null or empty list never matches, and each cell scans
		// the whole list.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String timersn = format.format(date);

		if(signDates!=null&&signDates.size()>0){

			for (BookReadSigninEntity entity:signDates){
				String signTime=DateUtils.formatToYMd(DateUtils.stringToLong_YMdhm(entity.getSignTime()));
				if(timersn.equals(signTime)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The new list replaces the old one rather than being merged with it, and null is allowed
	 * because isSignData checks for it.
	 */
	public void refreshAction(List<BookReadSigninEntity> signDates) {
	    this.signDates=signDates;
		notifyDataSetChanged();
	}
}
