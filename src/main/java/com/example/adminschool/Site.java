/*
 * Holds app-wide state as public static one-element String arrays, each a mutable slot read and
 * written through index 0. The array references are final, but their contents are not.
 * MainActivity fills the org and user slots after login, and other screens can read them without
 * passing values through intents. The slots live only as long as the process, so after a restart
 * they hold their initial values until refilled. refreshActivity restarts a given activity in
 * place with transitions turned off.
 */
package com.example.adminschool;

import android.app.Activity;
import android.content.Intent;

public class Site {


    /**
     * Filled from the first "orgs" entry by MainActivity.loadOrgInfo; until then each holds an
     * empty string.
     */
    public static final String[] orgId = {""};
    public static final String[] orgName = {""};
    public static final String[] orgAddress = {""};
    public static final String[] orgContactNo = {""};
    public static final String[] orgEmail = {""};
    public static final String[] orgRegdNo = {""};
    public static final String[] orgEstd = {""};
    /**
     * Filled from the first "staffs" entry by MainActivity.checkLogin; the same four values are
     * also saved to the "loginDetails" preferences.
     */
    public static final String[] userId = {""};
    public static final String[] userName = {""};
    public static final String[] roleId = {""};
    public static final String[] role = {""};
    public static final String[] HTML_CONTENT = {""};
    public static final String[] acadYear = {""};
    public static final String[] className = {""};
    public static final String[] classId = {""};
    public static final String[] admId = {""};
    public static final String[] rollNo = {""};
    /**
     * Unlike the other slots, these two start with a label instead of an empty string.
     */
    public static final String[] SHOW_CLAIM_BILL = {"Show Claim Bill"};
    public static final String[] RECEIPT_BILL = {"Receipt Bill"};
    public static final String[] monthId = {""};
    public static final String[] monthName = {""};
    public static final String[] studentTypeId = {""};
    public static final String[] studentType = {""};

    //Exam
    public static final String[] examId = {""};
    public static final String[] examName = {""};
    public static final String[] marksheetTypeId = {""};
    public static final String[] marksheetType = {""};


    public static final String[] fullMark = {""};
    public static final String[] passMark = {""};
    //Student Info
    public static final String[] id = {""};
    public static final String[] registrationNo = {""};
    public static final String[] symbolNo = {""};
    public static final String[] studentName = {""};
    public static final String[] sessionFrom = {""};
    public static final String[] sessionTo = {""};
    public static final String[] gpa = {""};
    public static final String[] dobBs = {""};
    public static final String[] issueDateBs = {""};
    public static final String[] examBoard = {""};
    public static final String[] fatherName = {""};
    public static final String[] stateNo = {""};
    public static final String[] district = {""};
    public static final String[] vdcMpc = {""};
    public static final String[] wardNo = {""};
    public static final String[] sex = {""};
    public static final String[] code = {""};

    //subject
    public static final String[] subjectId = {""};
    public static final String[] subjectName = {""};
    public static final String[] shortName = {""};
    public static final String[] isPrimary = {""};
    public static final String[] subjectGroupId = {""};
    public static final String[] subjectGroup = {""};


    public static final String[] facultyId = {""};
    public static final String[] theorySubjectName = {""};
    public static final String[] practicalSubjectName = {""};
    public static final String[] theoryPer = {""};
    public static final String[] practicalPer = {""};
    public static final String[] percentage = {""};
    public static final String[] remarks = {""};
    public static final String[] status = {""};



    //fee head
    public static final String[] feeHeadId = {""};
    public static final String[] feeHead = {""};
    public static final String[] aliasName = {""};

    //fee type
    public static final String[] feeTypeId = {""};
    public static final String[] feeTypeName = {""};

    //billable
    public static final String[] billableId = {""};
    public static final String[] billableName = {""};

    //is taxable
    public static final String[] isTaxable = {""};

    //setting
    public static final String[] settingName = {""};
    public static final String[] value = {""};

    //feeRate
    public static final String[] feeRate = {""};
    public static final String[] levelId = {""};
    public static final String[] levelName = {""};
    public static final String[] orgId_ = {""};


    //org
    public static final String[] useSemesterSystem = {""};
    public static final String[] maintainFaculty = {""};


    // Staffs
    public static final String[] designation = {""};


    //notice
    public static final String[] notice_no = {""};
    public static final String[] notice_to = {""};
    public static final String[] noticeto = {""};
    public static final String[] subject = {""};
    public static final String[] description = {""};
    public static final String[] notice_date_bs = {""};

    //Bus
    public static final String[] bus_id = {""};
    public static final String[] bus_name = {""};
    public static final String[] bus_stop = {""};
    public static final String[] rate = {""};

    //storage
    public static final String[] teacher_id={""};
    public static final String[] date_bs={""};
    public static final String[] date_ad={""};
    public static final String[] class_id={""};
    public static final String[] class_name={""};
    public static final String[] subject_id={""};
    public static final String[] subject_name={""};
    public static final String[] chapter={""};
    public static final String[] sub_topic={""};
    public static final String[] question={""};
    public static final String[] section={""};

    public static final String[] attend_id={""};

    /**
     * Relaunches the activity with the intent it was started with, so the extras it received are
     * passed again.
     */
    public static void refreshActivity(Activity activityCtx) {

        // The intent is read before finish, so the new instance gets the same action and extras.
        Intent intent = activityCtx.getIntent();
        // overridePendingTransition(0, 0) is called both before finish and after startActivity, so
        // neither the closing nor the opening transition plays; FLAG_ACTIVITY_NO_ANIMATION also
        // suppresses the new activity's start animation.
        activityCtx.overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // finish is called first, so the old instance leaves the back stack and Back from the new
        // one does not return to it.
        activityCtx.finish();
        activityCtx.overridePendingTransition(0, 0);
        activityCtx.startActivity(intent);
    }
}
