/*
 * Reads one mileage journal entry, made of a date, a mileage and an event, leaving any missing or
 * null key at its default.
 */
package com.quavivio.obdcardoctor.bean.util;

import com.quavivio.obdcardoctor.bean.CarMileageJournal;

import org.json.JSONException;
import org.json.JSONObject;

public class CarMileageJournalBuilder extends JSONBuilder<CarMileageJournal> {

	@Override
	public CarMileageJournal build(JSONObject jsonObject) throws JSONException {
		CarMileageJournal carMileageJournal = new CarMileageJournal();
		if (!jsonObject.isNull("date")) {
			// The date is read with getLong, so it must be a number or a numeric string, or
			// JSONException is thrown.
			carMileageJournal.date = jsonObject.getLong("date");
		}
		
		if (!jsonObject.isNull("caremile")) {
			// getDouble also accepts numeric strings.
			carMileageJournal.caremile = jsonObject.getDouble("caremile");
		}
		
		if (!jsonObject.isNull("event")) {
			carMileageJournal.event = jsonObject.getString("event");
		}
		return carMileageJournal;
	}
}
