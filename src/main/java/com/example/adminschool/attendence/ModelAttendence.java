/*
 * Holds one attendance register as six strings that only the constructor sets: its id, the class
 * id, name and section it covers, and its BS and AD dates. The constructor takes them in that
 * order, and since all are String a swapped pair still compiles.
 */
package com.example.adminschool.attendence;

public class ModelAttendence {
    private String id;
    private String class_id;
    private String class_name;
    private String section;
    private String date_bs;
    private String date_ad;

    public ModelAttendence(String id, String class_id, String class_name, String section, String date_bs, String date_ad) {
        this.id = id;
        this.class_id = class_id;
        this.class_name = class_name;
        this.section = section;
        this.date_bs = date_bs;
        this.date_ad = date_ad;
    }

    public String getId() {
        return id;
    }

    public String getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getSection() {
        return section;
    }

    public String getDate_bs() {
        return date_bs;
    }

    public String getDate_ad() {
        return date_ad;
    }
}
