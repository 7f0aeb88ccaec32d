/*
 * Shows how tracked time and cost split across projects, as a pie chart and a bar chart in two
 * tabs plus a table and a summary line. collectTotals reads every project and its records from the
 * database, optionally limited to a date range and minus excluded projects, and sums duration and
 * hourly-rate cost per project into StatsTotals. refresh turns those totals into one SliceList of
 * percentages and formatted values that both charts and the table share. The filter button opens a
 * range picker whose callback replaces the range and exclusions and calls refresh again.
 */
package com.solvador.time.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.solvador.time.R;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import com.dravavik.commons.stats.BarChart;
import com.dravavik.commons.stats.PieChart;
import com.dravavik.commons.stats.Slice;
import com.dravavik.commons.stats.SliceList;
import com.dravavik.commons.stats.StatsTable;
import com.dravavik.commons.theme.AppTheme;
import com.dravavik.commons.util.DateFormats;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.Duration;
import org.joda.time.LocalDateTime;

public class StatsDialogFragment extends BaseDialogFragment{

	
	PieChart pieChart;
	BarChart barChart;
	TextView summaryText;
	private StatsTable statsTable;
	
	/**
	 * Null means no project is excluded; only the filter callback sets it.
	 */
	private Set<Long> excludedProjectIds;

	/**
	 * startDate and endDate stay null until a filter is chosen, which makes collectTotals read all
	 * records.
	 */
	private LocalDateTime startDate;

	private LocalDateTime endDate;

	
	/**
	 * Joins the sum label, the total duration printed by the shared duration formatter, and the
	 * total cost in the default locale's currency format.
	 */
	private String formatSummary(StatsTotals totals){
		
		StringBuilder summary=new StringBuilder().append(getResources().getString(R.string.tv_timelist_sum)).append(" ")
		.append(DateFormats.getDurationFormatter().print(totals.duration.toPeriod()))
		.append(" | ")
		.append(NumberFormat.getCurrencyInstance().format(totals.cost));
		return summary.toString();
	}

	public static StatsDialogFragment newInstance(){
		return new StatsDialogFragment();
	}
	
	private void refresh(){
		SliceList sliceList=new SliceList();
		
		StatsTotals totals=collectTotals();
		
		for(ProjectStats project: totals.projects){
			// Share of the total in percent: a project with 30 minutes out of 2 hours gives 25.0.
			// collectTotals keeps only projects with positive duration, so whenever this loop runs
			// the divisor is above zero.
			double percent=(double)project.duration.getMillis()/totals.duration.getMillis()*100;
			String duration=DateFormats.getDurationFormatter().print(project.duration.toPeriod());
			String cost=NumberFormat.getCurrencyInstance().format(project.cost);
			Slice slice=new Slice(percent,project.color, project.title, duration, cost);
			sliceList.slices.add(slice);
		}
		pieChart.setSlices(sliceList);
		barChart.setSlices(sliceList);
		// Old rows are removed first, so refreshing after a filter change does not stack rows from
		// earlier runs.
		statsTable.removeAllViews();
		for(Slice slice:sliceList.slices){
			statsTable.addRow(slice.getColor(), slice.getName(), slice.getLabel(), slice.getDetail(), slice.getFormattedValue());
		}
		statsTable.invalidate();
		summaryText.setText(formatSummary(totals));;
	}
	
	@Override
	public String getScreenName() {
		return "Stats";
	}
	
	/**
	 * Sums duration and cost per project, leaving out the projects in excludedProjectIds.
	 */
	public StatsTotals collectTotals(){
		StatsTotals totals=new StatsTotals();
		List<Hdt> projects=getDatabase().findAllHdts();
		List<TimeRecord> records;
		for(Hdt project:projects){
			if(excludedProjectIds!=null && excludedProjectIds.contains(project.getPrimeKey())){
				continue;
			}
			// With no range all of the project's records are read; the other branch uses both
			// endDate and startDate directly, so both must be set whenever either is.
			if(startDate==null && endDate==null){
				records=getDatabase().findRecordsByHdtId(project.getPrimeKey());
			}else{
				records=getDatabase().findRecordsByHdtIdBetween(project.getPrimeKey(), startDate, endDate.plusDays(1)); //include end-date limit
				//sanitize timerecords
				for(TimeRecord record:records){
					// Clamps records to the range so only time inside it counts. Records ending
					// after the end date are cut to the midnight that ends it.
					if(record.getEnd().compareTo(endDate.plusDays(1))>0){record.setEnd(endDate.plusDays(1));}
					// Starts are clamped the same way, so a record from 23:00 to 01:00 across a
					// midnight startDate counts one hour; the records are changed in memory only
					// for this sum.
					if(record.getStart().compareTo(startDate)<0){record.setStart(startDate);}
				}
			}

			ProjectStats projectSummary=new ProjectStats();
			projectSummary.setTitle(project.getTitle());
			// Projects without a color keep the int default 0.
			if(project.getColor()!=null){
				projectSummary.setColor(project.getColor());
			}
			for(TimeRecord record:records){
				projectSummary.addDuration(record.getDuration());
			}

			if(project.getHourlyRate()!=null){
				// getStandardMinutes drops leftover seconds, so cost uses whole minutes: 90 min 59
				// s at a rate of 20 gives 1.5 hours and a cost of 30. Projects without an hourly
				// rate keep cost 0.
				Float hours=projectSummary.duration.getStandardMinutes()/60f;
				Float cost=(project.getHourlyRate())*hours;
				projectSummary.addCost(cost);
			}
			// Projects with no time in the range are left out of the charts, table and totals.
			if(projectSummary.duration.getMillis()>0){
				totals.add(projectSummary);
			}
		}
		return totals;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout contentView=(LinearLayout) inflater.cloneInContext(getActivity()).inflate(R.layout.stats_dialog, null);
		pieChart=(PieChart)contentView.findViewById(R.id.statsMain);
		barChart = (BarChart)contentView.findViewById(R.id.barChart);
		statsTable=(StatsTable) contentView.findViewById(R.id.statsTable);
		summaryText=(TextView) contentView.findViewById(R.id.m_tvStats_Title);
		// refresh writes into the chart, table and summary views, so it can only run after they
		// are bound above.
		refresh();
		TabHost tabHost=(TabHost)contentView.findViewById(R.id.tabHost1);
		tabHost.setup();
		
		TabSpec pieTabSpec=tabHost.newTabSpec("Pie");
		pieTabSpec.setIndicator(getResources().getString(com.solvador.time.R.string.chart_popup_tab1Header));
		// Each tab shows an existing view from the layout, chosen by id.
		pieTabSpec.setContent(com.solvador.time.R.id.statsMain);
		TabSpec barTabSpec=tabHost.newTabSpec("Bar");
		barTabSpec.setIndicator(getResources().getString(com.solvador.time.R.string.chart_popup_tab2Header));
		barTabSpec.setContent(com.solvador.time.R.id.barChart);
		tabHost.addTab(pieTabSpec);
		tabHost.addTab(barTabSpec);

		// applying tab-color
		int drawableId = AppTheme.getCurrent(getActivity()).getTabIndicator();

		// A value of -1 from the theme means it has no tab drawable, so the default tab
		// backgrounds stay.
		if (drawableId != -1) {
			TabWidget tw = tabHost.getTabWidget();
			for (int i = 0; i < tw.getChildCount(); i++) {
				View tabView = tw.getChildAt(i);

				
				tabView.setBackgroundDrawable(getResources().getDrawable(drawableId));
			}
		}
		Button cancel=(Button) contentView.findViewById(R.id.m_btCancel);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		Button filter=(Button) contentView.findViewById(R.id.m_btFilter);
		filter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker is seeded with the current range and exclusions, so it opens showing
				// the active filter.
				DateRangePickerFragment dialog=DateRangePickerFragment.newInstanceWithFilter(startDate, endDate, excludedProjectIds,getResources().getString(R.string.time_range_and_project_title));
				dialog.setOnRangeSelectedListener( new DateRangePickerFragment.OnRangeSelectedListener() {

					@Override
					public void onRangeSelected(LocalDateTime start, LocalDateTime end, Set<Long> excludedProjectIds) {
						// All three filter fields are replaced before refresh, so collectTotals
						// sees the new range and exclusions together.
						startDate=start;
						endDate=end;
						StatsDialogFragment.this.excludedProjectIds=excludedProjectIds;
						refresh();
					}
				});
				dialog.show(getActivity().getSupportFragmentManager(), "StatsDialogFragment");
				
			}
		});
		
		applyDialogStyle();
		return contentView;
	}
	
	
	/**
	 * Running sum over the projects added: add appends the project and adds its duration and cost
	 * to the totals.
	 */
	class StatsTotals{
		public Duration duration=new Duration(0);
		public Float cost=0f;
		List<ProjectStats> projects=new ArrayList<StatsDialogFragment.ProjectStats>();
		public void add(ProjectStats projectStats) {
			projects.add(projectStats);
			duration=duration.plus(projectStats.duration);
			cost=cost+projectStats.cost;
		}
		
	}
	/**
	 * Per-project accumulator; duration and cost start at zero and only grow through addDuration
	 * and addCost.
	 */
	class ProjectStats{
		public int color;
		public Duration duration=new Duration(0);
		public Float cost=0f;
		public String title="";
		
		public void setColor(int color) {
			this.color=color;
		}

		public void addCost(Float cost) {
			this.cost=this.cost+cost;
			
		}

		public void setTitle(String title) {
			this.title=title;
			
		}

		public void addDuration(Duration duration){
			this.duration=this.duration.plus(duration);
		}
	}
}
