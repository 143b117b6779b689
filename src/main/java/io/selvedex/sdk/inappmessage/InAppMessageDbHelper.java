/*
 * Defines the SQLite schema of the in-app message store as five Table descriptors and creates them
 * when the database is first made. Each Table pairs a name with a column clause and builds its
 * create and drop statements from them. The create statements use IF NOT EXISTS, so onUpgrade just
 * reruns onCreate. That adds any missing table but leaves existing tables and their columns
 * unchanged.
 */
package io.selvedex.sdk.inappmessage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The in-app message store: campaigns, their triggers, time windows, frequency counters and
 * images. REPLACE inserts rely on the unique keys.
 */
public class InAppMessageDbHelper extends SQLiteOpenHelper {

    /**
     * The name and column clause are spliced into SQL text unquoted, so they must already be valid
     * SQL.
     */
    public static class Table {
        public final String name;
        public final String columns;

        public Table(String name, String columns) {
            this.name = name;
            this.columns = columns;
        }

        public String getCreateQuery() {
            return "CREATE TABLE IF NOT EXISTS " + name + " (" + columns + ")";
        }

        public String getDropQuery() {
            return "DROP TABLE IF EXISTS " + name;
        }
    }

    /**
     * CampaignId is the primary key, so a REPLACE for a campaign that already has a row overwrites
     * that whole row.
     */
    public final Table inAppMessageTable = new Table("InAppMessage",
            "CampaignId TEXT PRIMARY KEY, PortraitAvailable INT, LandscapeAvailable INT, ExternalAttr TEXT, "
                    + "TimezoneOffset TEXT, TimezoneType TEXT, Type TEXT, Layout TEXT, html TEXT, BgStyleBgColor TEXT, "
                    + "BgStyleOverlayColor TEXT, ContentsText TEXT, ContentsButtons TEXT, DefaultCloseButtonColor TEXT, "
                    + "DefaultCloseButtonBgColor TEXT, StickyBannerOption TEXT, ScrollableImageOption TEXT, "
                    + "FrequencyCapPerSession INT, FrequencyCapPerUser INT, FrequencyCapForPeriodInMinutes INT, "
                    + "FrequencyCapForPeriodPerPeriod INT, StartDateTime INT, EndDateTime INT, LastUpdatedTime INT, "
                    + "UnavailableDay TEXT, UnavailableTime INT, ExtConfig TEXT");
    /**
     * A campaign may have several triggers, but a REPLACE with the same campaign, type and event
     * name replaces the earlier row instead of adding one.
     */
    public final Table triggerTable = new Table("Triggers",
            "CampaignId TEXT, Type TEXT, EventName TEXT, Priority INT, UNIQUE (CampaignId, Type, EventName)");
    public final Table frequencyCapTable = new Table("AvailableTime",
            "CampaignId TEXT, Day TEXT, StartMin INT, EndMin INT, UNIQUE (CampaignId, Day, StartMin, EndMin)");
    /**
     * One counter row per campaign, keyed by CampaignId like the InAppMessage table.
     */
    public final Table currentFrequencyTable = new Table("CurrentFrequency",
            "CampaignId TEXT PRIMARY KEY, CurrentFrequencyCapPerSession INT, CurrentFrequencyCapPerUser INT, "
                    + "FrequencyLastGroupStartTime INT, FrequencyLastGroupCount INT");
    /**
     * One image per campaign and orientation; a second insert for the same pair replaces the
     * first.
     */
    public final Table imageTable = new Table("Image",
            "CampaignId TEXT, Orientation TEXT, Url TEXT, ImagePathString TEXT, ClickAction TEXT, IsFirstShow INT, "
                    + "UNIQUE (CampaignId, Orientation)");

    public InAppMessageDbHelper(Context context) {
        // Version 1 is stored in the file; SQLiteOpenHelper calls onUpgrade only when this number
        // is raised above the stored one.
        super(context, "selvedex_inappmessage.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables declare no foreign keys, so the order they are created in does not matter.
        for (Table t : new Table[]{inAppMessageTable, triggerTable, frequencyCapTable, currentFrequencyTable, imageTable}) {
            db.execSQL(t.getCreateQuery());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
