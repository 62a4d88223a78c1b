package com.taltator.ibpct.model.room;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Schema 5 to 6 of AppRuntimeDatabase: DeviceAll gains cloudStatus, 0 for the rows already there.
 */
final class AppRuntimeDatabase_AutoMigration_5_6_Impl extends Migration {
  public AppRuntimeDatabase_AutoMigration_5_6_Impl() {
    super(5, 6);
  }

  @Override
  public void migrate(@NonNull SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `DeviceAll` ADD COLUMN `cloudStatus` INTEGER NOT NULL DEFAULT 0");
  }
}
