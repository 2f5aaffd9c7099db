package com.ixrozo.norvano.data.local;

import A2.h_2;

import androidx.appcompat.app.G_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import x2.g_2;
import x2.s_2;

import workorder.WorkOrderDao;
import workorder.WorkOrderDao_Impl;

public final class Database_Impl extends Database {
	/**
	 * Volatile, so the unsynchronized first check in getDao() sees a fully built DAO.
	 */
	private volatile WorkOrderDao workOrderDao;

	@Override
	protected h_2 h(g_2 configuration) {
		final s_2 helperCallback = new s_2(configuration, new s_2.b_2(1) {

			@Override
			public void a(A2.g_2 db) {
				// The hash written to room_master_table must stay equal to the first hash passed
				// to the helper below. Change them together.
				db.t("CREATE TABLE IF NOT EXISTS `work_order` (`id` INTEGER NOT NULL, `work_order_json` TEXT NOT NULL, PRIMARY KEY(`id`))");
				db.t("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				db.t("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1a05fabd40ed5d19fa0d30c2d5a80855')");
			}

			@Override
			public void b(A2.g_2 db) {
				// Drops work_order and every stored row with it.
				db.t("DROP TABLE IF EXISTS `work_order`");
				List callbacks = Database_Impl.this.h;
				if (callbacks != null) {
					Iterator iterator = callbacks.iterator();
					if (iterator.hasNext()) {
						G_2.a(iterator.next());
						throw null;
					}
				}
			}

			@Override
			public void c(A2.g_2 db) {
				List callbacks = Database_Impl.this.h;
				if (callbacks != null) {
					Iterator iterator = callbacks.iterator();
					if (iterator.hasNext()) {
						G_2.a(iterator.next());
						throw null;
					}
				}
			}

			@Override
			public void d(A2.g_2 db) {
				Database_Impl.this.a = db;
				Database_Impl.this.w(db);
				List callbacks = Database_Impl.this.h;
				if (callbacks != null) {
					Iterator iterator = callbacks.iterator();
					if (iterator.hasNext()) {
						G_2.a(iterator.next());
						throw null;
					}
				}
			}

			@Override
			public void e(A2.g_2 db) {
			}

			@Override
			public void f(A2.g_2 db) {
				y2.b_2.a(db);
			}

			@Override
			public s_2.c_2 g(A2.g_2 db) {
				// This description must match the CREATE TABLE statement above: both columns not
				// null, id the key, no foreign keys and no indices.
				final HashMap<String, y2.d_2.a_2> _columnsWorkOrder = new HashMap<String, y2.d_2.a_2>(2);
				_columnsWorkOrder.put("id", new y2.d_2.a_2("id", "INTEGER", true, 1, null, 1));
				_columnsWorkOrder.put("work_order_json", new y2.d_2.a_2("work_order_json", "TEXT", true, 0, null, 1));
				final HashSet _foreignKeysWorkOrder = new HashSet(0);
				final HashSet _indicesWorkOrder = new HashSet(0);
				final y2.d_2 _infoWorkOrder = new y2.d_2("work_order", _columnsWorkOrder, _foreignKeysWorkOrder, _indicesWorkOrder);
				final y2.d_2 _existingWorkOrder = y2.d_2.a(db, "work_order");
				// A mismatch is reported as a false result carrying the expected and found
				// descriptions, rather than an exception.
				if (!_infoWorkOrder.equals(_existingWorkOrder)) {
					return new s_2.c_2(false, "work_order(com.ixrozo.norvano.data.workOrder.local.WorkOrderEntity).\n"
							+ " Expected:\n" + _infoWorkOrder + "\n"
							+ " Found:\n" + _existingWorkOrder);
				}
				return new s_2.c_2(true, null);
			}
		}, "1a05fabd40ed5d19fa0d30c2d5a80855", "d16929ae4d63bdf4dd516eec018fcede");
		final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.a)
				.c(configuration.b)
				.b(helperCallback)
				.a();
		return configuration.c.a(_sqliteConfig);
	}

	@Override
	protected androidx.room.d_2 g() {
		final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
		final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
		// Only work_order is tracked. There are no shadow tables and no views.
		return new androidx.room.d_2(this, _shadowTablesMap, _viewTables, "work_order");
	}

	@Override
	public List j(
			Map autoMigrationSpecs) {
		return new ArrayList();
	}

	@Override
	public Set p() {
		final HashSet _autoMigrationSpecsSet = new HashSet();
		return _autoMigrationSpecsSet;
	}

	@Override
	protected Map q() {
		final HashMap _typeConvertersMap = new HashMap();
		// The converters the DAO needs are keyed by the DAO class.
		_typeConvertersMap.put(WorkOrderDao.class, WorkOrderDao_Impl.getRequiredConverters());
		return _typeConvertersMap;
	}

	@Override
	public WorkOrderDao getDao() {
		// Double-checked lazy creation yields one DAO per database instance. The locked re-check
		// stops two threads from each building one.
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
