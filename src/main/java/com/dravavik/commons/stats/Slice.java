/*
 * Immutable record of one chart entry: a value read as a percentage, plus colour, name, label and
 * detail.
 */
package com.dravavik.commons.stats;

public class Slice {
	private double value;
	private String name;
	private int color = android.R.color.darker_gray;
	private String label = "";
	private String detail = "";

	public Slice(double value, int color, String name, String label, String  detail) {
		super();
		this.value = value;
		this.color = color;
		this.name = name;
		this.label = label;
		this.detail = detail;
	}

	public String getLabel() {
		return label;
	}
	
	/**
	 * Returns a boxed Double so that SliceList's comparator can call compareTo on it.
	 */
	public Double getValue() {
		return value;
	}

	public int getColor() {
		return color;
	}
	
	public String getName() {
		return name;
	}

	public String getFormattedValue() {
		return String.format("%.2f", getValue()) + "%";
	}

	public String getDetail() {
		return detail;
	}
}
