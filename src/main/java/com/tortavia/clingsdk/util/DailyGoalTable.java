/*
 * Stores daily goal values keyed by a daytime column in a SQLite table whose schema and insert
 * statement are supplied to DbTableBase through buildColumns and setInsertSql. saveGoals opens one
 * writable-database transaction and passes each goal to saveGoal, which writes it with the generic
 * REPLACE statement. The single instance is created lazily through the holder on the first
 * getInstance call.
 */
package com.tortavia.clingsdk.util;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tortavia.clingsdk.database.ClingDatabaseHelper;
import com.tortavia.clingsdk.database.DbTableBase;
import com.tortavia.clingsdk.model.ClingDbTableColumnModel;
import com.tortavia.clingsdk.model.DailyGoalModel;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is designed for daily goals recording.
 */
public class DailyGoalTable extends DbTableBase {

    private static final String TAG = DailyGoalTable.class.getSimpleName();

    private String insertSql = null;
    private String insertGoalSql = null;
    private String updateGoalSql = null;

    private DailyGoalTable() {
        super(false);
        TagLogger.enableTag(TAG);
        init();
    }

    public static DailyGoalTable getInstance() {
        return DailyGoalTableHolder.getInstance();
    }

    /**
     * Save daily goal.
     *
     * @param db
     * @param goal
     */
    public void saveGoal(SQLiteDatabase db, DailyGoalModel goal) {
        if (goal == null || !isTableReady()) {
            return;
        }
        try {
            // Argument order follows the columns added in buildColumns: goal.time fills daytime,
            // then sleep, steps, calories and resting heart rate goals.
            db.execSQL(insertSql, new Object[]{
                    goal.time,
                    goal.sleepgoal,
                    goal.stepsgoal,
                    goal.caloriesgoal,
                    goal.restHrGoal,
            });
        } catch (SQLException e) {
            // An SQL error on one goal is logged here and does not stop the surrounding
            // transaction, which is still committed.
            e.printStackTrace();
        }
    }

    @Override
    protected void setInsertSql(String fields, String qm) {
        insertSql = "REPLACE INTO " + fullTableName + " (" + fields + ") VALUES(" + qm + ");";
        insertGoalSql = "REPLACE INTO " + fullTableName + " (sleepgoal, stepsgoal, caloriesgoal, restHrGoal, daytime) " +
                " VALUES(?,?,?,?,?)";

        updateGoalSql = "UPDATE " + fullTableName + " set " +
                "sleepgoal=?, stepsgoal=?, caloriesgoal=?, restHrGoal=? " +
                " where daytime=?";
    }

    @Override
    protected void buildColumns(ArrayList<ClingDbTableColumnModel> columns) {
        columns.add(new ClingDbTableColumnModel("daytime", 0,
                true, false, "0"));
        columns.add(new ClingDbTableColumnModel("sleepgoal", 0,
                "0"));
        columns.add(new ClingDbTableColumnModel("stepsgoal", 0));
        columns.add(new ClingDbTableColumnModel("caloriesgoal", 0));
        columns.add(new ClingDbTableColumnModel("restHrGoal", 0));
    }

    /**
     * Save multiple daily goals.
     *
     * @param goals
     */
    public void saveGoals(List<DailyGoalModel> goals) {
        // Null or empty lists return before any database is opened.
        if (null == goals || goals.size() <= 0) {
            return;
        }

        SQLiteDatabase db = ClingDatabaseHelper.getInstance().getWritableDatabase();
        try {
            db.beginTransaction();
            for (DailyGoalModel goal : goals) {
                saveGoal(db, goal);
            }
            // Reached only if no exception escaped the loop; without it, endTransaction in the
            // finally block rolls every write back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    protected String getTableName() {
        return "cling_daily_goal_";
    }

    private static class DailyGoalTableHolder {
        static DailyGoalTable instance = null;

        static DailyGoalTable getInstance() {
            if (instance == null) {
                instance = new DailyGoalTable();
            }
            return instance;
        }
    }
}
