package com.solvador.time.fragments;

import com.solvador.time.TimeApplication;
import com.solvador.time.dao.TrackingDao;

/**
 * Fragment base class which provides access to the database with the getDatabase() method
 * available in every subclass.
 */
public class DatabaseFragment extends android.support.v4.app.Fragment {

	/**
	 * Returns the database access object.
	 * 
	 * @return the database access objects.
	 */
	public TrackingDao getDatabase(){
		return ((TimeApplication) this.getActivity().getApplication()).getDatabaseHelper();
	}

}
