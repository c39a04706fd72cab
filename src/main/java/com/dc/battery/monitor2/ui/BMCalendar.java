/*
 * Shows one month as a grid of 42 day cells, with buttons to step a month back or forward and a
 * title for the selected date. setSelectedDate sets the shared calendar, the title and the next
 * button's visibility. getData then builds the cell list on a single worker thread and posts it to
 * the main thread, where it replaces the list that CalendarAdapter draws. Each cell's colour shows
 * whether it is selected, lies in the shown month, and has data marked normal or abnormal. That
 * data comes either from record days or from voltage history whose queried months are remembered
 * in preferences. Taps are reported to a DateSelectListener as past or future by comparing the
 * cell's day with now.
 */
package com.dc.battery.monitor2.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dc.battery.monitor2.bean.DateBean;
import com.dc.battery.monitor2.tracker.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.battery.util.BatteryBleHelper;
import app.battery.util.PrefsHelper;
import app.db.BatteryInfoDao;
import app.db.HisVoltInfoDao;
import app.db.HistoricalVoltageRepository;
import app.db.RecordDao;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BMCalendar extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ImageView previousButton;
    private TextView dateText;
    private ImageView nextButton;
    private GridView gridView;
    /**
     * getData replaces this with a new list of exactly 42 entries.
     */
    private List<DateBean> dateBeans = new ArrayList<>(42);
    private Calendar calendar = Calendar.getInstance();
    private DateSelectListener dateSelectListener;

    /**
     * The size is read in pixels from the attribute with a default of 14, and DayViewHolder raises
     * it to at least 12.
     */
    private float textSize;
    /**
     * This may be null, in which case selected cells use the default selected background drawable.
     */
    private Drawable selectedBackground;
    private int selectedTextColor;
    private boolean useAltTitleFormat;
    /**
     * Holds the day of month last handed to getData; onClick keeps this day when moving between
     * months.
     */
    private int selectedDay;
    /**
     * Text colour for days in the shown month that have no data.
     */
    private int thisMonthColor;
    private LayoutInflater inflater;

    /**
     * After release shuts this down, any further getData submit is rejected with
     * RejectedExecutionException.
     */
    private ExecutorService executor;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private CalendarAdapter adapter;

    /**
     * When true, getData marks days from RecordDao's record days and never marks a day abnormal.
     */
    private boolean useServerData;

    public BMCalendar(Context context) {
        this(context, null);
    }

    public BMCalendar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BMCalendar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);

        // Because attachToRoot is true, the inflated header and grid become children of this view.
        View view = inflater.inflate(R.layout.view_calendar, this, true);
        previousButton = view.findViewById(R.id.iv_previous);
        dateText = view.findViewById(R.id.tv_date);
        nextButton = view.findViewById(R.id.iv_next);
        gridView = view.findViewById(R.id.grid_view);

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        gridView.setOnItemClickListener(BMCalendar.this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BMCalendar);
        thisMonthColor = typedArray.getColor(R.styleable.BMCalendar_cal_e_thisMonthColor,
                context.getResources().getColor(R.color.date_is_this_month_bg));
        useAltTitleFormat = typedArray.getBoolean(R.styleable.BMCalendar_cal_d_altTitle, false);
        textSize = typedArray.getDimension(R.styleable.BMCalendar_cal_a_textSize, 14);
        selectedBackground = typedArray.getDrawable(R.styleable.BMCalendar_cal_b_selectedBg);
        selectedTextColor = typedArray.getColor(R.styleable.BMCalendar_cal_c_selectedTextColor, Color.WHITE);
        typedArray.recycle();

        // A single worker runs the getData builds one after another, so their lists reach the grid
        // in the order they were asked for.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The adapter is attached on the first layout only; lists posted before then just replace
        // dateBeans and appear once the adapter exists.
        if (adapter == null) {
            adapter = new CalendarAdapter();
            gridView.setAdapter(adapter);
        }
    }

    public void release() {
        // Call this only when no more setSelectedDate or month taps will follow.
        if (executor != null) {
            executor.shutdown();
        }
    }

    public class CalendarAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // dateBeans starts empty, so the grid shows nothing until the first build is posted.
            return dateBeans == null ? 0 : dateBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return dateBeans == null ? null : dateBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DayViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_calendar, null, false);
                viewHolder = new DayViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DayViewHolder) convertView.getTag();
            }

            // The selected state takes priority over the month and data colours.
            if (dateBeans.get(position).isSelected) {
                viewHolder.dayText.setTextColor(selectedTextColor);
                if (selectedBackground != null) {
                    // 如果设置了日期背景图，则使用
                    viewHolder.dayText.setBackground(selectedBackground);
                } else {
                    // 否则，使用默认的
                   viewHolder.dayText.setBackground(getContext().getResources().getDrawable(R.drawable.calendar_selected_item_bg));
                }
            } else {
                // The plain background is set again because a recycled view may still carry the
                // selected one.
                viewHolder.dayText.setBackground(getContext().getResources().getDrawable(R.drawable.calendar_item_bg));

                if (dateBeans.get(position).isThisMonth) {
                    // 判断日期是否含有数据
                    if (dateBeans.get(position).hasData) {
                        // Days with data are red when abnormal and blue otherwise.
                        if(dateBeans.get(position).isAbnormal) {
                            viewHolder.dayText.setTextColor(getContext().getResources().getColor(R.color.red));
                        }else{
                            viewHolder.dayText.setTextColor(getContext().getResources().getColor(R.color.blue_text));
                        }
                    } else {
                        viewHolder.dayText.setTextColor(thisMonthColor);
                    }
                } else {
                    // Leading and trailing cells from neighbouring months use one colour whatever
                    // their data.
                    viewHolder.dayText.setTextColor(getContext().getResources().getColor(R.color.date_not_this_month_bg));
                }
            }

            viewHolder.dayText.setText(String.valueOf(dateBeans.get(position).day));
            return convertView;
        }

        class DayViewHolder {
            TextView dayText;

            DayViewHolder(View view) {
                dayText = view.findViewById(R.id.tv_day);
                // Text sizes below 12 are raised to 12.
                if (textSize < 12) {
                    dayText.setTextSize(12);
                } else {
                    dayText.setTextSize(textSize);
                }
                ViewGroup.LayoutParams layoutParams = dayText.getLayoutParams();
                // Each cell is one sixth of the grid height, so six rows of cells fill the grid.
                layoutParams.height = gridView.getHeight() / 6;
                dayText.setLayoutParams(layoutParams);
            }
        }
    }

    public void setOnBMCalendarListener(DateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }

    public void setSelectedDate(Date selectedDate) {
        calendar.setTime(selectedDate);

        // The default DateFormat is cast to SimpleDateFormat so that a pattern from string
        // resources can be applied, and useAltTitleFormat picks which pattern.
        SimpleDateFormat format = (SimpleDateFormat)DateFormat.getInstance();
        if(useAltTitleFormat) {
            format.applyPattern(getContext().getString(R.string.calendar_time_format1));
        }else {
            format.applyPattern(getContext().getString(R.string.calendar_time_format2));
        }

        dateText.setText(format.format(selectedDate));

        // This moves the shared calendar to day 1 of the next month. If that lies after now, the
        // next button is hidden but keeps its space, so showing the current month hides it and an
        // earlier month shows it.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        if(calendar.after(Calendar.getInstance())) {
            nextButton.setVisibility(View.INVISIBLE);
        }else {
            nextButton.setVisibility(View.VISIBLE);
        }

        // The selected date is restored because getData reads its day and month from this
        // calendar.
        calendar.setTime(selectedDate);

        getData();
    }

    /**
     * Builds the month on the worker thread into a new list, from a copy of the calendar, so taps
     * that move the shared calendar meanwhile change no build. The list reaches the grid on the
     * main thread.
     */
    private void getData() {
        // The clone is taken on the calling thread, and selectedDay is recorded there too for
        // onClick.
        final Calendar calendar = (Calendar) this.calendar.clone();
        selectedDay = calendar.get(Calendar.DATE);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final List<DateBean> dateBeans = new ArrayList<>(42);
                int countDaysThisMonth;
                int countDaysPreviousMonth;

                // countDaysInMonth takes Calendar's 0-based month.
                countDaysThisMonth = countDaysInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
                int selectedDay = calendar.get(Calendar.DATE);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so dayOfWeek - 1 leading
                // cells precede day 1 and each week starts on Sunday.
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                calendar.add(Calendar.MONTH, -1);

                countDaysPreviousMonth = countDaysInMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
                for (int i = 0; i < dayOfWeek - 1; i++) {
                    DateBean date = new DateBean();
                    date.year = calendar.get(Calendar.YEAR);
                    date.month = calendar.get(Calendar.MONTH) + 1;
                    // Fills the previous month's last days in order: with dayOfWeek 4 and a 30-day
                    // previous month, i values 0, 1 and 2 give days 28, 29 and 30.
                    date.day = countDaysPreviousMonth - (dayOfWeek - 1 - i - 1);
                    dateBeans.add(date);
                }

                 // Back to day 1 of the shown month for the lookups and this month's cells.
                 calendar.add(Calendar.MONTH, 1);

                // 获取本月是否有数据
                SimpleDateFormat format = (SimpleDateFormat)DateFormat.getInstance();
                // Month keys use the yyyy-MM form, which is also the form stored in
                // integrate_date_list.
                format.applyPattern("yyyy-MM");
                if(useServerData) {
                    // Record days are day numbers for this month and the last connected device; a
                    // null list leaves every day without data.
                    List<Integer> daysThisMonth = RecordDao.getInstance().listRecordDays(format.format(calendar.getTime()), BatteryBleHelper.getLastMacAddress(getContext()));
                    for (int i = 0; i < countDaysThisMonth; i++) {
                        DateBean date = new DateBean();
                        date.year = calendar.get(Calendar.YEAR);
                        date.month = calendar.get(Calendar.MONTH) + 1;
                        date.day = i + 1;

                        if (daysThisMonth != null && daysThisMonth.contains(Integer.valueOf((i + 1)))) {
                            date.hasData = true;
                        }

                        date.isThisMonth = true;

                        // Only the selected day of the shown month is marked; leading and trailing
                        // cells never are.
                        if (i == selectedDay - 1) {
                            date.isSelected = true;
                        }
                        dateBeans.add(date);
                    }
                }else {
                    String queried = PrefsHelper.getInstance(getContext()).getString("integrate_date_list", null);
                    boolean isIntegrateSwitcher = false;
                    String macAddress = BatteryBleHelper.getLastMacAddress(getContext());
                    String bleName = BatteryInfoDao.getInstance().getBleName(macAddress);
                    // The flag passed to the history lookup is true only when the stored BLE name
                    // of the last device equals this literal.
                    if(!TextUtils.isEmpty(bleName) &&
                            bleName.equals("Battery Tracker")) {
                        isIntegrateSwitcher = true;
                    }
                    Map<Integer, Boolean> daysStatusThisMonth;

                    // The preference maps device addresses to JSON lists of months already queried
                    // through queryDayStatus; a missing preference, a missing device entry or an
                    // unlisted month goes through queryDayStatus.
                    if(!TextUtils.isEmpty(queried)) {
                        Gson gson = new Gson();
                        Map<String, String> dateChecked = gson.fromJson(
                                queried, new TypeToken<HashMap<String, String>>() {}.getType());
                        if (dateChecked.containsKey(macAddress)) {
                            // The month key is matched as a substring of this device's stored JSON
                            // list text.
                            if(dateChecked.get(macAddress).contains(format.format(calendar.getTime()))) {
                                // The copy sits on day 1, so stepping forward a day tests whether
                                // day 2, at the selected date's time of day, still lies ahead of
                                // now; if it does, the month is queried again.
                                calendar.add(Calendar.DATE, 1);
                                boolean after = calendar.after(Calendar.getInstance());
                                calendar.add(Calendar.DATE, -1);
                                if(after) {
                                    daysStatusThisMonth = queryDayStatus(format.format(calendar.getTime()), macAddress, isIntegrateSwitcher);
                                }else {
                                    // Otherwise a month already queried is read from
                                    // HisVoltInfoDao's abnormal days.
                                    daysStatusThisMonth  = HisVoltInfoDao.getInstance().queryAbnormalDays(format.format(calendar.getTime()), macAddress);
                                }

                            }else {
                                daysStatusThisMonth  = queryDayStatus(format.format(calendar.getTime()), macAddress, isIntegrateSwitcher);
                            }
                        } else {
                            daysStatusThisMonth  = queryDayStatus(format.format(calendar.getTime()), macAddress, isIntegrateSwitcher);
                        }
                    }else {
                        daysStatusThisMonth  = queryDayStatus(format.format(calendar.getTime()), macAddress, isIntegrateSwitcher);
                    }

                    for (int i = 0; i < countDaysThisMonth; i++) {
                        DateBean date = new DateBean();
                        date.year = calendar.get(Calendar.YEAR);
                        date.month = calendar.get(Calendar.MONTH) + 1;
                        date.day = i + 1;
                        date.isThisMonth = true;

                        // Keys are day numbers: a present key means the day has data, and a true
                        // value also marks it abnormal.
                        if(daysStatusThisMonth != null) {
                            if (daysStatusThisMonth.containsKey(Integer.valueOf((i + 1)))) {
                                date.hasData = true;

                                if(daysStatusThisMonth.get(Integer.valueOf((i + 1)))) {
                                    date.isAbnormal = true;
                                }
                            }
                        }

                        if (i == selectedDay - 1) {
                            date.isSelected = true;
                        }

                        dateBeans.add(date);
                    }
                }

                // Moves to the following month for the trailing cells.
                calendar.add(Calendar.MONTH, 1);

                // Trailing cells fill the list to 42: a 31-day month with dayOfWeek 4 has 3
                // leading cells, so 42 - 31 - 4 + 1 = 8 trailing days.
                int countDays = 42 - countDaysThisMonth - dayOfWeek + 1;
                for (int i = 0; i < countDays; i++) {
                    DateBean date = new DateBean();
                    date.year = calendar.get(Calendar.YEAR);
                    date.month = calendar.get(Calendar.MONTH) + 1;
                    date.day = i + 1;
                    dateBeans.add(date);
                }
                // The copy returns to day 1 of the shown month; the shared calendar keeps the
                // selected day.
                calendar.add(Calendar.MONTH, -1);

                // The list is handed over and the adapter notified on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The list is swapped only here on the main thread, so the adapter never
                        // reads a list that is still being filled.
                        BMCalendar.this.dateBeans = dateBeans;
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private int countDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Rolling DATE back from 1 wraps to the month's last day without changing the month, so
        // the result is the month's length: 30 for a 30-day month.
        calendar.roll(Calendar.DATE, -1);
        return calendar.get(Calendar.DATE);
    }

    /**
     * Returns the repository result unchanged. It also records date as queried for macAddress in
     * "integrate_date_list", adding it at most once. The outer map's values are themselves
     * JSON-encoded lists.
     */
    private Map<Integer, Boolean> queryDayStatus(String date, String macAddress, boolean isIntegrateSwitcher) {
        // date is the yyyy-MM month key that getData passes in.
        Map<Integer, Boolean> days = HistoricalVoltageRepository.getInstance().
                checkAbnormalDays(date, macAddress, isIntegrateSwitcher);

        PrefsHelper prefsHelper = PrefsHelper.getInstance(getContext());
        String queried = prefsHelper.getString("integrate_date_list", null);
        Gson gson = new Gson();
        Map<String, String> dateChecked;
        List<String> list;
        // With nothing stored yet, a new map and list are started.
        if(TextUtils.isEmpty(queried)) {
            dateChecked = new HashMap<>();
            list = new ArrayList<>();
        }else {
            dateChecked = gson.fromJson(
                    queried, new TypeToken<HashMap<String, String>>() {}.getType());
            String jsonString = dateChecked.get(macAddress);
            if(TextUtils.isEmpty(jsonString)) {
                list = new ArrayList<>();
            }else {
                list = gson.fromJson(jsonString,  new TypeToken<List<String>>() {}.getType());
            }
        }
        if(!list.contains(date)) {
            list.add(date);
        }
        // The updated list replaces this device's entry, and the whole map is written back as
        // JSON.
        dateChecked.put(macAddress, gson.toJson(list));
        prefsHelper.put("integrate_date_list", gson.toJson(dateChecked));

        return days;
    }

    @Override
    public void onClick(View v) {
        // After the shared calendar moves a month, setSelectedDate resets the title, the next
        // button and the grid for the new date.
        if (v == previousButton) {
            calendar.add(Calendar.MONTH, -1);
            // The calendar stays on the selected day, which is set again here from selectedDay,
            // capped to the new month's length. A 31 becomes 30 in a 30-day month.
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(selectedDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));

            setSelectedDate(new Date(calendar.getTimeInMillis()));
        } else if (v == nextButton) {
            calendar.add(Calendar.MONTH, 1);
            // The same capping applies going forward, so a 31 taken into a 30-day month becomes
            // 30.
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(selectedDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));

            setSelectedDate(new Date(calendar.getTimeInMillis()));

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Calendar tappedDate = Calendar.getInstance();
        tappedDate.set(Calendar.YEAR, dateBeans.get(position).year);
        tappedDate.set(Calendar. MONTH,  dateBeans.get(position).month - 1);
        // The month goes back to 0-based. The tapped day at the current time of day is compared
        // with now, so today is past and tomorrow future. Cells of neighbouring months report
        // their own year and month.
        tappedDate.set(Calendar.DATE, dateBeans.get(position).day);
        if(!tappedDate.after(Calendar.getInstance())) {
            if(dateSelectListener != null) {
                // Months are passed one-based, as DateBean stores them.
                dateSelectListener.onPastDateClick(dateBeans.get(position).year, dateBeans.get(position).month, dateBeans.get(position).day);
            }
        }else {
            if(dateSelectListener != null) {
                dateSelectListener.onFutureDateClick(dateBeans.get(position).year, dateBeans.get(position).month, dateBeans.get(position).day);
            }
        }

    }

    /**
     * Each callback gets the tapped cell's year, one-based month and day.
     */
    public interface DateSelectListener {
        void onPastDateClick(int year, int month, int day);
        void onFutureDateClick(int year, int month, int day);
    }
}
