/*
 * Describes one column of a database table and renders it as a column definition for a create
 * statement. Every constructor funnels into setContent. Whatever a constructor omits defaults to
 * not primary, nullable and no default value. toDbCreationString then reads those fields,
 * resolving the type text through getDbRowTypeString.
 */
package com.tortavia.clingsdk.model;

// this class designed for store one column in specific database-table


public class ClingDbTableColumnModel {
    public static final int ROW_TYPE_INTEGER = 0;
    public static final int ROW_TYPE_LONG = 1;
    public static final int ROW_TYPE_FLOAT = 2;
    public static final int ROW_TYPE_DOUBLE = 3;
    public static final int ROW_TYPE_STRING = 4;

    public String mstrRowName;          // column name. such as "mac"; "totalsteps"
    public int mnRowType;               // one of ROW_TYPE_*
    public String mstrDefaultValue;     // default value
    public boolean mbPrimaryKey;        // is primary key?
    public boolean mbNullable;          // is the value could be null?

    static String rowTypeToString(int nRowType ) {
        String str;
        // Unknown type codes share the integer branch, so any value outside ROW_TYPE_* yields
        // Integer; for example ROW_TYPE_STRING gives Varchar and 7 gives Integer.
        switch ( nRowType ) {
            case ROW_TYPE_INTEGER:
            default:    str     = "Integer";    break;
            case ROW_TYPE_LONG:     str     = "Long";       break;
            case ROW_TYPE_FLOAT:    str     = "Float";      break;
            case ROW_TYPE_DOUBLE:   str     = "Double";     break;
            case ROW_TYPE_STRING:   str     = "Varchar";    break;
        }

        return str;
    }

    /**
     * Nullable with the given default, and never a primary key.
     */
    public ClingDbTableColumnModel(String nameOfRow, int nType, String defaultVal) {
        setContent( nameOfRow, nType, false, true, defaultVal );
    }

    public ClingDbTableColumnModel(String nameOfRow, int nType, boolean isPrimary ) {
        setContent( nameOfRow, nType, isPrimary, true, null );
    }

    public ClingDbTableColumnModel(String nameOfRow, int nType, boolean isPrimary, boolean isNullable) {
        setContent( nameOfRow, nType, isPrimary, isNullable, null );
    }

    public ClingDbTableColumnModel(String nameOfRow, int nType, boolean isPrimary, boolean isNullable, String defaultVal ) {
        setContent( nameOfRow, nType, isPrimary, isNullable, defaultVal );
    }

    public ClingDbTableColumnModel(String nameOfRow, int nType ) {
        setContent( nameOfRow, nType, false, true, null );
    }



    public String getDbRowTypeString() {
        return rowTypeToString( mnRowType );
    }

    public void setContent(String nameOfRow, int nRowType, boolean isPrimary, boolean isNullable, String defaultVal) {
        mstrRowName         = nameOfRow;
        mnRowType           = nRowType;
        mbPrimaryKey        = isPrimary;
        mbNullable          = isNullable;
        mstrDefaultValue    = defaultVal;
    }


    /**
     * Returns null when the name is null or empty. Otherwise it emits name and type, then NOT
     * NULL, PRIMARY KEY and DEFAULT in that fixed order, each only when set. For example
     * ("totalsteps", ROW_TYPE_INTEGER, false, false, "0") renders as totalsteps Integer NOT NULL
     * DEFAULT 0.
     */
    public String toDbCreationString() {
        String retval   = null;

        if (mstrRowName != null && mstrRowName.length() > 0) {
            StringBuilder   builder = new StringBuilder();
            builder.append(mstrRowName);
            builder.append(" ");

            builder.append(getDbRowTypeString());

            if (!mbNullable) {
                builder.append(" ");
                builder.append("NOT NULL");

            }

            if (mbPrimaryKey) {
                builder.append(" ");
                builder.append("PRIMARY KEY");
            }

            if (mstrDefaultValue != null) {
                builder.append(" ");
                // The default text is appended exactly as given with no quoting, so a string
                // default must carry its own quotes.
                builder.append("DEFAULT " + mstrDefaultValue);
            }

            retval  = builder.toString();
        }

        return retval;
    }
}
