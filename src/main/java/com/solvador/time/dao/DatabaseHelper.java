/*
 * Opens the app's SQLite database through ORMLite, creates its tables, migrates older schemas and
 * hands out one cached RuntimeExceptionDao per entity. The constructor fixes the schema version at
 * 140 and registers a custom date persister. Each DAO getter builds its DAO on first use and keeps
 * it in a field. When an older database is opened, onUpgrade first reruns onCreate so that missing
 * tables exist, then goes through its version-gated migration blocks in ascending order. close
 * clears most of the cached DAOs.
 */
package com.solvador.time.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataPersisterManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.solvador.time.R;
import com.solvador.time.entities.DeviceInfo;
import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.MyUser;
import com.solvador.time.entities.Pause;
import com.solvador.time.entities.TimeImage;
import com.solvador.time.entities.TimeLocation;
import com.solvador.time.entities.TimeRecord;
import com.solvador.time.entities.TimeWay;
import com.solvador.time.entities.WayData;
import com.dravavik.commons.db.MyDatePersister;
import com.dravavik.commons.util.AppPreferences;
import com.dravavik.commons.util.ColorUtils;

import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Cached DAOs start as null and are filled by their getters; close sets most of them back to
	 * null.
	 */
	private RuntimeExceptionDao<MyUser, Long> myUserDao = null;
	private RuntimeExceptionDao<TimeRecord, Long> timeRecordDao = null;
	private RuntimeExceptionDao<Hdt, Long> hdtDao = null;
	private RuntimeExceptionDao<TimeLocation, Long> timeLocationDao = null;
	private RuntimeExceptionDao<WayData, Long> wayDataDao = null;
	private RuntimeExceptionDao<TimeWay, Long> timeWayDao = null;
	private RuntimeExceptionDao<Pause, Long> pauseDao = null;
	private RuntimeExceptionDao<TimeImage, Long> timeImageDao = null;
	private RuntimeExceptionDao<DeviceInfo, Long> deviceInfoDao = null;
	
	private Context context;

	public DatabaseHelper(Context context) {
		// SQLite compares this version with the stored one, and raising it to N calls onUpgrade
		// with the stored value, so a migration for N belongs in a block guarded by oldVer < N.
		// The table configuration is read from the raw resource.
		super(context, AppPreferences.getDatabaseName(context), null, 140,
			    R.raw.ormlite_config);
		this.context = context;
		// The date persister is registered here so ORMLite already knows it before any getter
		// builds a DAO.
		DataPersisterManager.registerDataPersisters(MyDatePersister.getSingleton());
	}

	/**
	 * Builds the DAO on the first call and returns that same instance until close clears the
	 * field; the other getters follow the same pattern.
	 */
	public RuntimeExceptionDao<TimeRecord, Long> getTimeRecordDao() {
		if (timeRecordDao == null) {
			timeRecordDao = getRuntimeExceptionDao(TimeRecord.class);
		}
		return timeRecordDao;
	}

	public RuntimeExceptionDao<Hdt, Long> getHdtDao() {
		if (hdtDao == null) {
			hdtDao = getRuntimeExceptionDao(Hdt.class);
		}
		return hdtDao;
	}

	public RuntimeExceptionDao<TimeLocation, Long> getTimeLocationDao() {
		if (timeLocationDao == null) {
			timeLocationDao = getRuntimeExceptionDao(TimeLocation.class);
		}
		return timeLocationDao;
	}

	/**
	 * Close the database connections and clear the cached DAOs
	 * (the TimeImage and DeviceInfo DAOs stay cached).
	 */
	@Override
	public void close() {
		// The parent close runs first, and the fields are cleared afterwards so that later getter
		// calls build new DAOs instead of returning the ones made before closing.
		super.close();
		myUserDao = null;
		timeRecordDao = null;
		hdtDao = null;
		timeLocationDao = null;
		wayDataDao = null;
		timeWayDao = null;
		pauseDao = null;
	}

	public RuntimeExceptionDao<WayData, Long> getWayDataDao() {
		if (wayDataDao == null) {
			wayDataDao = getRuntimeExceptionDao(WayData.class);
		}
		return wayDataDao;
	}

	public RuntimeExceptionDao<TimeWay, Long> getTimeWayDao() {
		if (timeWayDao == null) {
			timeWayDao = getRuntimeExceptionDao(TimeWay.class);
		}
		return timeWayDao;
	}

	public RuntimeExceptionDao<Pause, Long> getPauseDao() {
		if (pauseDao == null) {
			pauseDao = getRuntimeExceptionDao(Pause.class);
		}
		return pauseDao;
	}
	
	public RuntimeExceptionDao<TimeImage, Long> getTimeImageDao() {
		if (timeImageDao == null) {
			timeImageDao = getRuntimeExceptionDao(TimeImage.class);
		}
		return timeImageDao;
	}
	
	public RuntimeExceptionDao<DeviceInfo, Long> getDeviceInfoDao() {
		if (deviceInfoDao == null) {
			deviceInfoDao = getRuntimeExceptionDao(DeviceInfo.class);
		}
		return deviceInfoDao;
	}

	/**
	 * Creates the database tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource source) {
		try {
			// Tables are created in this order, and an exception ends the sequence, so every table
			// later in the list is then left uncreated.
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTableIfNotExists(connectionSource, Hdt.class);
			TableUtils
					.createTableIfNotExists(connectionSource, TimeRecord.class);
			TableUtils.createTableIfNotExists(connectionSource,
					TimeLocation.class);
			TableUtils.createTableIfNotExists(connectionSource, WayData.class);
			TableUtils.createTableIfNotExists(connectionSource, TimeWay.class);
			TableUtils.createTableIfNotExists(connectionSource, Pause.class);
			TableUtils.createTableIfNotExists(connectionSource, TimeImage.class);
			TableUtils.createTableIfNotExists(connectionSource, DeviceInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, MyUser.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// An Android SQL error makes database creation fail outright.
			throw new RuntimeException(e);
		} catch (java.sql.SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// A java.sql.SQLException from TableUtils is only logged, so opening goes on with
			// whichever tables were made before it.
			e.printStackTrace();
		}
	}

	/**
	 * Creates missing tables, then applies every schema change that is newer
	 * than the old database version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource source,
			int oldVer, int newVer) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");

			// Creation runs first so that tables introduced in later versions exist before any
			// ALTER or query below. Because each table is created only if it is missing, existing
			// data is kept.
			onCreate(database, source);
			
			// The blocks are cumulative. A database at version 128 skips the 116, 117 and 119
			// blocks and runs 129, 130, 132, 133, 136, 138 and 140 in that order.
			if (oldVer < 116) {
				// Add speed, time and altitude to TimeWay
				RuntimeExceptionDao<TimeWay, Long> dao = getTimeWayDao();
				// These statements have no catch of their own. RuntimeExceptionDao reports errors
				// as unchecked exceptions that the outer catch does not match, so a failure here
				// leaves onUpgrade and the later blocks are skipped.
				dao.executeRaw("ALTER TABLE TimeWay ADD COLUMN _speed FLOAT;");
				dao.executeRaw("ALTER TABLE TimeWay ADD COLUMN _time LONG;");
				dao.executeRaw("ALTER TABLE TimeWay ADD COLUMN _altitude DOUBLE;");
			}
			if (oldVer < 117) {
				// Add maxHours to Hdt
				RuntimeExceptionDao<TimeWay, Long> dao = getTimeWayDao();
				// executeRaw runs the SQL text exactly as given, so the TimeWay DAO can alter the
				// Hdt table.
				dao.executeRaw("ALTER TABLE Hdt ADD COLUMN _maxHours FLOAT;");
			}
			
			if (oldVer < 119) {
				try {
					// create the Pause and MyUser tables if they are missing
					TableUtils.createTableIfNotExists(connectionSource, Pause.class);
					TableUtils.createTableIfNotExists(connectionSource, MyUser.class);
				} catch (java.sql.SQLException e) {
					e.printStackTrace();
				}
			}
			
			
			if (oldVer < 129) {
				//darker and higher contrast color for hdt
				RuntimeExceptionDao<Hdt, Long> dao = getHdtDao();
				dao.executeRaw("ALTER TABLE Hdt ADD COLUMN _darkerColor INTEGER;");
				dao.executeRaw("ALTER TABLE Hdt ADD COLUMN _highContrastColor INTEGER;");
				
				try { //populate fields for existing hdts
					// Existing rows get values for the two new columns, derived from their color.
					// Rows with no color keep nulls.
					List<Hdt> hdts = dao.queryForAll();
					for (Hdt hdt: hdts) {
						if (hdt.getColor() != null) {
							// Each row has its own catch, so a failing color conversion or update
							// skips only that row.
							try {
								hdt.setDarkerColor(ColorUtils.shade(hdt.getColor()));
								hdt.setHighContrastColor(ColorUtils.contrastingTextColor(hdt.getColor()));
								dao.update(hdt);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			if (oldVer < 130) {
				//start and stop kilometres for WayData
				RuntimeExceptionDao<WayData, Long> dao = getWayDataDao();
				dao.executeRaw("ALTER TABLE WayData ADD COLUMN _kmStart FLOAT;");
				dao.executeRaw("ALTER TABLE WayData ADD COLUMN _kmStop FLOAT;");
			}
			
			if (oldVer < 132) {
				try {
					//add the TimeImage table
					TableUtils.createTableIfNotExists(connectionSource, TimeImage.class);
				} catch (java.sql.SQLException e) {
					e.printStackTrace();
				}
			}
			if (oldVer < 133) {
				try {
					TableUtils.createTableIfNotExists(connectionSource, DeviceInfo.class);
				} catch (java.sql.SQLException e) {
					e.printStackTrace();
				}
			}
			if (oldVer < 136) {
				try {
					RuntimeExceptionDao<TimeImage, Long> dao = getTimeImageDao();
					// Each ALTER has its own catch. A column that already exists, as can happen
					// when onCreate has just made the table from the current entity, then fails on
					// its own and the remaining columns are still added.
					try {
						dao.executeRaw("ALTER TABLE TimeImage ADD COLUMN _latitude LONG;");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						dao.executeRaw("ALTER TABLE TimeImage ADD COLUMN _longitude LONG;");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						dao.executeRaw("ALTER TABLE TimeImage ADD COLUMN _altitude LONG;");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						dao.executeRaw("ALTER TABLE TimeImage ADD COLUMN _speed FLOAT;");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						dao.executeRaw("ALTER TABLE TimeImage ADD COLUMN _gpsTime LONG;");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (oldVer < 138) {
				try {
					RuntimeExceptionDao<TimeImage, Long> dao = getTimeImageDao();
					dao.executeRaw("ALTER TABLE TimeImage ADD COLUMN _bearing FLOAT;");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (oldVer < 140) {
				try {
					RuntimeExceptionDao<TimeImage, Long> dao = getTimeImageDao();
					// This block uses the same per-column catch pattern as the version 136 block.
					try {
						dao.executeRaw("ALTER TABLE TimeImage ADD COLUMN _remoteId LONG;");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						dao.executeRaw("ALTER TABLE TimeImage ADD COLUMN _dataVersionSinceLastSync LONG;");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						dao.executeRaw("ALTER TABLE TimeImage ADD COLUMN _version LONG;");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						dao.executeRaw("ALTER TABLE TimeImage ADD COLUMN _isDeleted BOOLEAN;");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		} catch (SQLException e) {
			// Only android.database.SQLException is caught here, and it makes the upgrade fail.
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}
}
