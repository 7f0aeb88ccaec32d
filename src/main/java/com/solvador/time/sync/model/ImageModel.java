/*
 * Carries an image's GPS data and time text for sync, and converts them to and from the TimeImage
 * entity.
 */
package com.solvador.time.sync.model;

import com.solvador.time.entities.TimeImage;

public class ImageModel {
    public double latitude;
    public double longitude;
    public double altitude;
    public float bearing;
    public long gpsTime;
    public String caption;
    public String timeText;

    public Long recordKey;
    public long primeKey;
    public long localId;

    /**
     * Copies coordinates, bearing and GPS time; timeText, when present, is parsed by
     * RecordModel.parseDateTime, so it must use that day.month.year/hour:minute format.
     */
    public static TimeImage toTimeImage(ImageModel model) {
        TimeImage timeImage = new TimeImage();
        timeImage.setLatitude(model.latitude);
        timeImage.setLongitude(model.longitude);
        timeImage.setAltitude(model.altitude);
        timeImage.setBearing(model.bearing);
        timeImage.setGpsTime(model.gpsTime);

        if (model.timeText != null) {
            timeImage.setTime(RecordModel.parseDateTime(model.timeText));
        }

        return timeImage;
    }

    /**
     * A null entity value leaves the matching primitive field at 0; caption, timeText and the key
     * fields are not filled here.
     */
    public static ImageModel fromTimeImage(TimeImage timeImage) {
        ImageModel model = new ImageModel();

        if (timeImage.getLatitude() != null)
            model.latitude = timeImage.getLatitude();
        if (timeImage.getLongitude() != null)
            model.longitude = timeImage.getLongitude();
        if (timeImage.getAltitude() != null)
            model.altitude = timeImage.getAltitude();
        if (timeImage.getBearing() != null)
            model.bearing = timeImage.getBearing();
        if (timeImage.getGpsTime() != null)
            model.gpsTime = timeImage.getGpsTime();

        return model;
    }
}
