/*
 * Owns the app's single SQLite database through OrmLite, holding one table of Notificacao rows.
 * getInstance creates the helper once per process from the application context. getNotificacaoDao
 * hands out one cached DAO for that table.
 */
package com.selmerel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selmerel.modal.Notificacao;

import java.sql.SQLException;

/**
 * The app's local database: the messages waiting in the grouped notification.
 */
public class PersistenceHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "selmerel.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Shared by all callers. It is built from the application context, so it does not hold on to
     * an activity.
     */
    private static PersistenceHelper instance;
    private Dao<Notificacao, Integer> notificacaoDao;

    private PersistenceHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized PersistenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PersistenceHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Notificacao.class);
        } catch (SQLException e) {
            // onCreate cannot declare SQLException, so a failed table creation is rethrown
            // unchecked and the database open fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Any version change drops the table with its rows and builds it again, so pending
            // messages are lost. The true argument ignores errors if the table is missing.
            TableUtils.dropTable(connectionSource, Notificacao.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Dao<Notificacao, Integer> getNotificacaoDao() throws SQLException {
        if (notificacaoDao == null) {
            // Created on first use and reused afterwards.
            notificacaoDao = getDao(Notificacao.class);
        }
        return notificacaoDao;
    }
}
