/*
 * Holds one calendar entry: a key, title, description, start and end times, three optional color
 * values, a status code and an all-day flag. The colors, texts, key and dates go through getter
 * and setter pairs, while status and allDay are public fields read and written directly. copy()
 * and clone() build a new event through those setters, and toString() joins key, title, dates and
 * description into one string.
 */
package com.dravavik.commons.calendar;

import org.joda.time.LocalDateTime;

public class AgendaEvent {
    Integer color;
    Integer borderColor;
    Integer textColor;


    /**
     * Start and end default to the local date and time at construction, so a new event has dates
     * until a setter passes null.
     */
    private LocalDateTime startDate = new LocalDateTime();
    private LocalDateTime endDate = new LocalDateTime();
    public int status = 0;
    public Boolean allDay = false;

    private Long primaryKey;
    private String description;
    private String title;

    public Long getPrimaryKey() {
        return primaryKey;
    }
    public void setColor(Integer color) {
        this.color = color;
    }

   public void setPrimaryKey(Long primaryKey) {
      this.primaryKey = primaryKey;
   }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setStartDate(LocalDateTime startDate) {
        this.startDate = startDate;
    }
    public String getDescription() {
        return description;
    }
    public void setBorderColor(Integer borderColor) {
        this.borderColor = borderColor;
    }
    public void setEndDate(LocalDateTime date) {
        this.endDate = date;

    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
    }

    public LocalDateTime getStartDate(){
        return  startDate;
    }
    public LocalDateTime getEndDate(){
        return  endDate;
    }
    public Integer getColor() {
        return color;
    }

    public Integer getBorderColor() {
        return borderColor;
    }

    public Integer getTextColor() {
        return textColor;
    }

    /**
     * The copy shares the same LocalDateTime objects; Joda's LocalDateTime is immutable, so
     * neither event can change the other's dates through them.
     */
    public AgendaEvent copy()  {


        AgendaEvent c = new AgendaEvent();
        c.setPrimaryKey(getPrimaryKey());
        c.setStartDate(getStartDate());
        c.setEndDate(getEndDate());
        c.setTitle(getTitle());
        c.setDescription((getDescription()));
        c.setColor(getColor());
        c.setBorderColor(getBorderColor());
        c.setTextColor(getTextColor());
        return c;
    }
    @Override
    public Object clone() {
        return copy();
    }


    /**
     * Labels and values are appended with no separator, e.g. key 7 and title Run give "_primKey:
     * 7_title: RunStart: ..."; a null description prints as "Description: null" through string
     * concatenation, while a null key, title or date prints only its label.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("_primKey: ");

        if (primaryKey != null) {
            result.append(this.primaryKey);
        }

        result.append("_title: ");
        if (title != null)  {
            result.append(this.title);
        }
        result.append("Start: ");
        if (this.getStartDate() != null){
            result.append(this.getStartDate().toString());
        }

        result.append("End: ");
        if (this.getEndDate() != null){
            result.append(this.getEndDate().toString());
        }

        result.append("Description: " + this.description);

        return result.toString();
    }
}
