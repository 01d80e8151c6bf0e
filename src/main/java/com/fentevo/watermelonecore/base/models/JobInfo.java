/*
 * Plain data holder for one job posting. Every field, including the vacancy count, salary bounds,
 * interview dates and experience, is a String, so nothing here parses or checks numbers or dates.
 */
package com.fentevo.watermelonecore.base.models;

public class JobInfo {
    public String JobID;
    public String JobTitle;
    public String RefCode;
    public String NoOfVacancies;
    public String SalaryType;
    public String FromSalary;
    public String ToSalary;
    public String InterviewFrom;
    public String InterviewTo;
    public String Venue;
    public String JobDescription;
    public String EmploymentType;
    public String JobType;
    public String ExperienceYear;
    public String ExperienceMonth;
    public String DesignationName;
    public String MMInterviewerEmpID;
}
