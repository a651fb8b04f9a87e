/*
 * Converts between numeric scores and letter grades in both directions. The two static methods are
 * inverses on the grade side: every grade that GradeToScore knows maps to a score that
 * scoreToGrade turns back into the same grade.
 */
package com.zc.szoomclass.Enum;

public class ScoreAndGrade {
    public int score;

    public String grade;

    /**
     * Bands are checked from the top down, and anything that matches no band becomes D2. That
     * includes negative scores and scores above 100. For example, 87 gives A-, 45 gives D1, and
     * 101 gives D2.
     */
    public static String scoreToGrade(int score) {
        String grade = "";
        if (score == 100) {
            grade = "A++";
        } else {
            if (score >= 95 && score <= 99) {
                grade = "A+";
            } else {
                if (score >= 90 && score < 95) {
                    grade = "A";
                } else {
                    if (score >= 85 && score < 90) {
                        grade = "A-";
                    } else {
                        if (score >= 80 && score < 85) {
                            grade = "B+";
                        } else {
                            if (score >= 75 && score < 80) {
                                grade = "B";
                            } else {
                                if (score >= 70 && score < 75) {
                                    grade = "B-";
                                } else {
                                    if (score >= 60 && score < 70) {
                                        grade = "C";
                                    } else {
                                        if (score >= 40 && score < 60) {
                                            grade = "D1";
                                        } else {
                                            grade = "D2";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return grade;
    }
    /**
     * Each grade maps to a fixed score inside its band, mostly the band's top, though A+ gives 97.
     * An unrecognised grade returns 0. A null grade throws NullPointerException, because Java
     * switches on a String by calling hashCode.
     */
    static public int GradeToScore(String grade){
        int num = 0;

        switch(grade){
            case"A++":num = 100;break;
            case"A+":num = 97;break;
            case"A":num = 92;break;
            case"A-":num = 89;break;
            case"B+":num = 84;break;
            case"B":num = 79;break;
            case"B-":num = 74;break;
            case"C":num = 69;break;
            case"D1":num = 59;break;
            case"D2":num = 39;break;
        }

        return num;
    }
}
