/*
 * Holds one student's line in an attendance register as strings, and status is the only field that
 * can change after construction. Status is a Boolean, so it may be null as well as true or false.
 */
package com.example.adminschool.attendence;

public class ModelAttend {
    private String id;
    private String attend_id;
    private String adm_id;
    private String stud_name;
    private String roll;
    private Boolean status;

    public ModelAttend(String id, String attend_id, String adm_id, String stud_name, String roll, Boolean status) {
        this.id = id;
        this.attend_id = attend_id;
        this.adm_id = adm_id;
        this.stud_name = stud_name;
        this.roll = roll;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getAttend_id() {
        return attend_id;
    }

    public String getAdm_id() {
        return adm_id;
    }

    public String getStud_name() {
        return stud_name;
    }

    public String getRoll() {
        return roll;
    }

    public Boolean getStatus() {
        return status;
    }

    /**
     * Replaces status in place, so every holder of this object sees the new value.
     */
    public void setStatus(Boolean status) {
        this.status = status;
    }
}
