/*
 * Turns tracked time records in a date span into a tree of CategorySummary nodes and hands that
 * tree to the spreadsheet, PDF and HTML writers. export loads all categories and links each to its
 * parent. It then picks a root, either a synthetic "Overall" node or a chosen category, and calls
 * buildCategory. buildCategory fetches each node's records and recurses into the child categories.
 * The span bounds, grouped keys and subcategory flag are fixed at construction and read on every
 * recursion step.
 */
package com.solvador.time.export;

import android.content.Context;

import com.solvador.time.R;
import com.solvador.time.dao.TrackingDao;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.util.DurationUtils;
import com.dravavik.commons.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDateTime;

public class ExportBuilder {

	private TrackingDao database;
	private LocalDateTime startTime;
	private LocalDateTime endTime;
	private String fileBaseName;
	private Context context;
	/**
	 * Primary keys of the categories whose summaries get marked grouped; buildCategory calls
	 * contains on it for every node, so it must not be null.
	 */
	private Set<Long> groupedKeys;  // grouped entries
	public boolean includeSubcategories = true;
	List<Hdt> hdts;
	Map<Long, Hdt> hdtMap;

	public ExportBuilder(Context context, TrackingDao db, LocalDateTime startTime,
			LocalDateTime endTime, Set<Long> groups, String fileBaseName, boolean includeSubcategories) {
		super();
		this.context = context;
		this.database = db;
		this.startTime = startTime;
		this.endTime = endTime;
		this.groupedKeys = groups;
		this.fileBaseName = fileBaseName;
		this.includeSubcategories=includeSubcategories;
	}

	 
	/**
	 * Each call queries records for root plus, when includeSubcategories is set, the ids
	 * collectChildIds adds for it. A subcategory's record therefore also lands in each ancestor's
	 * entries and totals. Children are found by scanning the full hdts list for entries whose
	 * parent key equals root's key.
	 */
	private CategorySummary buildCategory(TrackingDao db, Hdt root, List<Hdt> hdts, Map<Long, Hdt> hdtMap) {
		// new summary object
		CategorySummary sum = new CategorySummary();
		sum.grouped = groupedKeys.contains(root.getPrimeKey());
		sum.category = root;
		// Links root to its parent object so getCategoryPath can walk up to the top; a root whose
		// parent key is absent from the map keeps whatever parent it already had.
		if(root.getParent()!=null && hdtMap.containsKey(root.getParent())){
			root.setParentCategory(hdtMap.get(root.getParent()));	
		}

		// get records, if current category or a subcategory
		List<Long> validChildren = new ArrayList<Long>();
		validChildren.add(root.getPrimeKey());
		if (includeSubcategories) {		
			DurationUtils.collectChildIds(hdts, root.getPrimeKey(), validChildren);		
		}
		List<TimeRecord> records = db.findRecordsByHdtIdsBetween(validChildren,
				startTime, endTime);
		for (TimeRecord rec : records) {
			// addRecord clamps each record to the span before adding it to the sums.
			sum.addRecord(rec, startTime, endTime, db);
		}
		// recursive call with child categories
		for (Hdt h : hdts) {
			if (h.getParent() != null && h.getParent().equals(root.getPrimeKey())) {
				CategorySummary child = buildCategory(db, h, hdts, hdtMap);
				sum.children.add(child);
			}
		}
		return sum;
	}

	/* returns created files */
	public class ExportResult {
		/**
		 * Filled by export in xls, pdf, html order.
		 */
		private List<File> files = new ArrayList<File>();

			public List<File> getFiles() {
			return files;
		}

		public void addFile(File f) {
			files.add(f);
		}
	}

	/**
	 * 
	 * @param categoryId
	 *            if equals null - overall will be shown, otherwise only
	 *            categoryId will be shown
	 */
	public ExportResult export(Long categoryId) {


		hdts = database.findAllHdts();
		hdtMap = database.getHdtMap();
		// Parent objects must be set on every category before any summary path is built, since
		// getCategoryPath walks these links upward.
		for (Hdt h : hdtMap.values()) {
			h.setParentCategory(hdtMap.get(h.getParent()));
		}
		CategorySummary sum;
		// Null means the whole span. The root is a new Hdt titled with the Overall string and
		// holds every record in the period. Its children are the top-level categories, whose
		// parent is null or 0.
		if (categoryId == null) {
			sum = new CategorySummary();
			Hdt overall = new Hdt();
			overall.setTitle(context.getString(R.string.Overall));
			sum.category = overall;
			List<TimeRecord> records = database.findRecordsInPeriod(startTime,
					endTime);
			for (TimeRecord rec : records) {
				sum.addRecord(rec, startTime, endTime, database);
			}
			// add top level categories and descend
			// down the hierarchy
			for (Hdt h : hdts) {
				if (h.getParent() == null || (h.getParent().equals(Long.valueOf(0)))) {
					sum.children.add(buildCategory(database, h, hdts, hdtMap));
				}
			}
		} else {
			// export single category
			if (includeSubcategories) {
				sum = buildCategory(database,
						database.findHdtById(categoryId), hdts, hdtMap);
			} else {
				// Without subcategories the root is again "Overall". Its entries are the chosen
				// category's records plus those of the ids collectChildIds adds. Its single child
				// is the chosen category, built on that category's own records only.
				sum = new CategorySummary();
				Hdt overall = new Hdt();
				overall.setTitle(context.getString(R.string.Overall));
				sum.category = overall;

				List<Long> ids = new ArrayList<Long>();
				ids.add(categoryId);
				DurationUtils.collectChildIds(hdts, categoryId, ids);
					// records
				List<TimeRecord> records = database.findRecordsByHdtIdsBetween(ids,
						startTime, endTime);
				for (TimeRecord rec : records) {
					sum.addRecord(rec, startTime, endTime, database);
				}
				// current category with children as sub categories
				sum.children.add(buildCategory(database,
						database.findHdtById(categoryId), hdts, hdtMap));
			}
		}
		ExportResult result = new ExportResult();

		// All three files go to the same export folder and share fileBaseName, so a repeated name
		// overwrites the earlier export.
		File externalDir = StorageUtils.getExternalDir("myTime/Export");

		// file
		File xls = new File(externalDir, fileBaseName + ".xls");		
		File pdf = new File(externalDir, fileBaseName + ".pdf");
		File html = new File(externalDir, fileBaseName + ".html");

		// Building the document opens the PDF file for writing; the period it prints ends one hour
		// before the queried end time.
		ExportDocument document = 	new ExportDocument(context, sum, pdf, startTime,
				endTime.minusHours(1));
		XlsExporter xlsExport = new XlsExporter(document);
		// A spreadsheet failure is only printed inside tryWriteWorkbook; the PDF and HTML writers
		// still run and the xls path is still added to the result.
		xlsExport.tryWriteWorkbook(xls, sum);
		PdfExporter pdfExporter = new PdfExporter(context, document);
		pdfExporter.export();
		HtmlExporter htmlExporter = new HtmlExporter(context,document);
			htmlExporter.exportToFile(html);
		result.addFile(xls);
		result.addFile(pdf);
		result.addFile(html);
		
		return result;
	}
}
