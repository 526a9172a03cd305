/*
 * Maps the "refs" table to one refrigerant per row through ORMLite, and Gson serialization sees
 * every field through @Expose. Equality and hashCode use only the name, which matches the unique
 * name column. RefrigerantSelectActivity filters on favorite and isshow, toggles favorite, and
 * reads bubble to set its bubble-point flag.
 */
package com.priteren.pgw.ptchart.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 制冷剂model
 */
@DatabaseTable(tableName = "refs")
public class RefrigerantModel {

    /**
     * The database assigns this id on insert.
     */
    @Expose
    @DatabaseField(columnName = "_id", generatedId = true)
    public int rowId;

    @Expose
    @DatabaseField(unique = true, index = true, columnName = "name")
    public String name;
    @Expose
    @DatabaseField(columnName = "bubble")
    public int bubble;
    /**
     * The selection screen toggles this between 0 and 1 and treats "1" as favorite when querying.
     */
    @Expose
    @DatabaseField(columnName = "favorite")
    public int favorite;
    @Expose
    @DatabaseField(columnName = "havedata")
    public int hasData;
    /**
     * The selection screen loads only rows whose column value is "0".
     */
    @Expose
    @DatabaseField(columnName = "isshow")
    public int shown;
    @Expose
    @DatabaseField(columnName = "color")
    public String color;
    @Expose
    @DatabaseField(columnName = "toxicity")
    public String toxicity;

    public RefrigerantModel() {
    }


    @Override
    public boolean equals(Object obj) {
        // This requires a non-null name on this instance. Two models with the same name are equal
        // whatever their other fields hold.
        if (obj instanceof RefrigerantModel) {
            return this.name.equals(((RefrigerantModel) obj).getName());
        } else
            return false;
    }

    @Override
    public int hashCode() {
        // This stays consistent with equals because both depend only on name.
        return this.name.hashCode();
    }


    @Override
    public String toString() {
        return "RefrigerantModel{" +
                "_id=" + rowId +
                ", name='" + name + '\'' +
                ", bubble=" + bubble +
                ", favorite=" + favorite +
                ", havedata=" + hasData +
                ", isshow=" + shown +
                ", color=" + color +
                ", toxicity=" + toxicity +
                '}';
    }

    public String getName() {
        return name;
    }

    public int getBubble() {
        return bubble;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite){
        this.favorite = favorite;
    }
    public String getColor() {
        return color;
    }

    public String getToxicity() {
        return toxicity;
    }
}
