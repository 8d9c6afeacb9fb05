/*
 * Abstract description of one table: its name, its column names, and the SQL to create, drop and
 * update it.
 */
package ca.telvorio.droid.buddyfree.db;

import java.util.ArrayList;

/**
 * Definition of Database table
 **/
public abstract class DbTable {
    public abstract String getName();
    public abstract String getCreateString();
    public abstract String getDropString();
    public abstract String getUpdateString();
    public abstract ArrayList<String> getColumnNames();
}
