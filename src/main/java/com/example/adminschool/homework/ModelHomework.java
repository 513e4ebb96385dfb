/*
 * Holds one homework row as fifteen strings that only the constructor sets: its year and dates,
 * the class, section and subject with their ids and names, the teacher's id and name, the chapter,
 * sub-title, question and status.
 */
package com.example.adminschool.homework;

public class ModelHomework {
    private String id;
    private String acad_year;
    private String date_bs;
    private String date_ad;
    private String class_id;
    private String class_name;
    private String section;
    private String subject_id;
    private String subject_name;
    private String teacher_id;
    private String teacher_name;
    private String chapter_name;
    private String sub_title_name;
    private String question;
    private String status;

    /**
     * Arguments follow the field order. All are String, so passing class_name before class_id
     * still compiles and silently lands each value in the wrong field.
     */
    public ModelHomework(String id, String acad_year, String date_bs, String date_ad, String class_id, String class_name, String section, String subject_id, String subject_name, String teacher_id, String teacher_name, String chapter_name, String sub_title_name, String question, String status) {
        this.id = id;
        this.acad_year = acad_year;
        this.date_bs = date_bs;
        this.date_ad = date_ad;
        this.class_id = class_id;
        this.class_name = class_name;
        this.section = section;
        this.subject_id = subject_id;
        this.subject_name = subject_name;
        this.teacher_id = teacher_id;
        this.teacher_name = teacher_name;
        this.chapter_name = chapter_name;
        this.sub_title_name = sub_title_name;
        this.question = question;
        this.status = status;
    }

    /**
     * Each getter returns the string exactly as it was given to the constructor, null included.
     */
    public String getId() {
        return id;
    }

    public String getAcad_year() {
        return acad_year;
    }

    public String getDate_bs() {
        return date_bs;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public String getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getChapter_name() {
        return chapter_name;
    }

    public String getQuestion() {
        return question;
    }
}
