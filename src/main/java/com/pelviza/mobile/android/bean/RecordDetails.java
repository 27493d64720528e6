/*
 * Holds nine properties of a record behind getters and setters. The class has no logic of its own
 * and does not implement Parcelable, unlike the beans around it.
 */
package com.pelviza.mobile.android.bean;

public class RecordDetails {
	private String title;
	private int priority;
	private long timestamp;
	private String description;
	private String reference;
	private String category;
	private boolean enabled;
	private String code;
	private int level;
	public String getTitle() {
		return title;
	}
	public int getPriority() {
		return priority;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public String getDescription() {
		return description;
	}
	public String getReference() {
		return reference;
	}
	public String getCategory() {
		return category;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public String getCode() {
		return code;
	}
	public int getLevel() {
		return level;
	}
	/**
	 * Setters store values exactly as given, with no checks, so null strings and any int or long
	 * value, negatives included, are kept.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	
}
