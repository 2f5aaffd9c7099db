/*
 * Implements a Room database with one table, work_order, which holds a non-null integer id key and
 * a non-null JSON text column. createOpenHelper builds a version-1 delegate that creates, drops,
 * validates and opens this table and forwards lifecycle events to any registered Room callbacks.
 * The invalidation tracker watches only work_order. getDao lazily creates a single
 * WorkOrderDao_Impl that every caller then shares. clearAllTables deletes all rows inside one
 * transaction and must run off the main thread.
 */
package com.ixrozo.norvano.data.local;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import workorder.WorkOrderDao;
import workorder.WorkOrderDao_Impl;

public final class Database_Impl extends Database {
	/**
	 * Volatile so the unlocked null check in getDao() sees a fully constructed DAO that another
	 * thread published.
	 */
	private volatile WorkOrderDao workOrderDao;

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
		// The delegate carries schema version 1. The two strings passed after it are the identity
		// hash and the legacy hash, which Room compares with room_master_table on open to detect a
		// changed schema.
		final RoomOpenHelper helperCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {

			@Override
			public void createAllTables(SupportSQLiteDatabase db) {
				// Both columns are NOT NULL and id is the primary key, so every insert must supply
				// a value for each.
				db.execSQL("CREATE TABLE IF NOT EXISTS `work_order` (`id` INTEGER NOT NULL, `work_order_json` TEXT NOT NULL, PRIMARY KEY(`id`))");
				db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// The stored identity hash must equal the one given to RoomOpenHelper, or Room
				// treats the file as having a different schema.
				db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1a05fabd40ed5d19fa0d30c2d5a80855')");
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase db) {
				db.execSQL("DROP TABLE IF EXISTS `work_order`");
				// After the drop, each registered callback is told about the destructive
				// migration; a null callback list skips notification.
				List callbacks = Database_Impl.this.mCallbacks;
				if (callbacks != null) {
					Iterator iterator = callbacks.iterator();
					while (iterator.hasNext()) {
						((RoomDatabase.Callback) iterator.next()).onDestructiveMigration(db);
					}
				}
			}

			@Override
			public void onCreate(SupportSQLiteDatabase db) {
				// Forwards creation to the registered callbacks in list order; with no callbacks
				// nothing happens.
				List callbacks = Database_Impl.this.mCallbacks;
				if (callbacks != null) {
					Iterator iterator = callbacks.iterator();
					while (iterator.hasNext()) {
						((RoomDatabase.Callback) iterator.next()).onCreate(db);
					}
				}
			}

			@Override
			public void onOpen(SupportSQLiteDatabase db) {
				// The database reference and invalidation tracker are set before callbacks run, so
				// a callback's onOpen can already work through this database.
				Database_Impl.this.mDatabase = db;
				Database_Impl.this.internalInitInvalidationTracker(db);
				List callbacks = Database_Impl.this.mCallbacks;
				if (callbacks != null) {
					Iterator iterator = callbacks.iterator();
					while (iterator.hasNext()) {
						((RoomDatabase.Callback) iterator.next()).onOpen(db);
					}
				}
			}

			@Override
			public void onPreMigrate(SupportSQLiteDatabase db) {
			}

			@Override
			public void onPostMigrate(SupportSQLiteDatabase db) {
				// Removes Room's FTS content-sync triggers from the file once a migration
				// finishes.
				DBUtil.dropFtsSyncTriggers(db);
			}

			@Override
			public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
				// The expected description has id INTEGER not null at primary-key position 1,
				// work_order_json TEXT not null and outside the key (0), and no foreign keys or
				// indices.
				final HashMap<String, TableInfo.Column> _columnsWorkOrder = new HashMap<String, TableInfo.Column>(2);
				_columnsWorkOrder.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
				_columnsWorkOrder.put("work_order_json", new TableInfo.Column("work_order_json", "TEXT", true, 0, null, 1));
				final HashSet _foreignKeysWorkOrder = new HashSet(0);
				final HashSet _indicesWorkOrder = new HashSet(0);
				final TableInfo _infoWorkOrder = new TableInfo("work_order", _columnsWorkOrder, _foreignKeysWorkOrder, _indicesWorkOrder);
				final TableInfo _existingWorkOrder = TableInfo.read(db, "work_order");
				// Any difference from the table on disk, in columns, types, nullability, keys or
				// indices, fails validation with a message that shows both descriptions.
				if (!_infoWorkOrder.equals(_existingWorkOrder)) {
					return new RoomOpenHelper.ValidationResult(false, "work_order(com.ixrozo.norvano.data.workOrder.local.WorkOrderEntity).\n"
							+ " Expected:\n" + _infoWorkOrder + "\n"
							+ " Found:\n" + _existingWorkOrder);
				}
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, "1a05fabd40ed5d19fa0d30c2d5a80855", "d16929ae4d63bdf4dd516eec018fcede");
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
				.name(configuration.name)
				.callback(helperCallback)
				.build();
		return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
	}

	@Override
	public void clearAllTables() {
		// assertNotMainThread throws when called on the main thread, so clearing has to run on a
		// background thread.
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			// If execSQL throws, setTransactionSuccessful is skipped and endTransaction in the
			// finally block rolls the deletion back.
			super.beginTransaction();
			_db.execSQL("DELETE FROM `work_order`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
		}
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		// There are no shadow tables or views, so both maps stay empty and change notifications
		// cover work_order alone.
		final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
		final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
		return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "work_order");
	}

	@Override
	public List getAutoMigrations(
			Map autoMigrationSpecs) {
		// No auto-migrations are declared, so this list and the required spec set are both empty.
		return new ArrayList();
	}

	@Override
	public Set getRequiredAutoMigrationSpecs() {
		final HashSet _autoMigrationSpecsSet = new HashSet();
		return _autoMigrationSpecsSet;
	}

	@Override
	protected Map getRequiredTypeConverters() {
		final HashMap _typeConvertersMap = new HashMap();
		// Maps the DAO class to the converter classes that WorkOrderDao_Impl declares it needs, so
		// Room can check they were supplied.
		_typeConvertersMap.put(WorkOrderDao.class, WorkOrderDao_Impl.getRequiredConverters());
		return _typeConvertersMap;
	}

	@Override
	public WorkOrderDao getDao() {
		// Double-checked locking: the first caller creates the DAO while holding the database's
		// monitor, and later callers return the cached instance without locking.
		if (workOrderDao != null) {
			return workOrderDao;
		} else {
			synchronized(this) {
				if(workOrderDao == null) {
					workOrderDao = new WorkOrderDao_Impl(this);
				}
				return workOrderDao;
			}
		}
	}
}
