/*
 * Holds one learner's answer to one exercise, grades it against an answer key, and turns it into
 * colored text for display. Gson fills the comma-joined answer strings, and
 * filterChoiceAndBlankAns copies them into lists that every choice and blank grading, rendering
 * and upload step reads, so without that call a parsed choice or blank answer looks unanswered.
 * checkEAnswerIsWrong and isAnswered use exerciseType and the key fields stored on this object.
 * The methods ending in WithExercise take the type and key from the Exercise passed in.
 * serializeToDictionary joins the lists back into comma strings for upload and adds is_wrong, and
 * the Parcelable members copy every field between Android components.
 */
package com.zc.szoomclass.DataManager.DataModel;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.google.gson.annotations.SerializedName;
import com.zc.kmkit.util.KMString;
import com.zc.szoomclass.DataManager.Manager.DataContainer;
import com.zc.szoomclass.Enum.EExerAnsStatus;
import com.zc.szoomclass.Enum.EExerciseType;
import com.zc.szoomclass.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class EAnswer implements Parcelable {
    @SerializedName("gid")
    public String gid;
    @SerializedName("user_gid")
    public String userGid;
    @SerializedName("testpaper_gid")
    public String examPaperGid;
    @SerializedName("exercise_gid")
    public String exerciseGid;
    @SerializedName("spend_time")
    public int spendTime;

    @SerializedName("ansOptionGids")
    public String strAnsOptionGids;  // 选择答案ID，如：Gid1,gid2,gid3
    @SerializedName("ansBlanks")
    public String strAnsBlanks;  // 填空答案，如: ans1,ans2,ans3
    @SerializedName("ansText")
    public String ansText;  // 主观答案文本
    @SerializedName("ansAudioUrl")
    public String ansAudioFile;  // 主观答案语音文件
    @SerializedName("ansImageUrl")
    public String ansImgFile;  // 主观答案图片文件
    @SerializedName("ansJudge")
    public int ansJudge;  // 判断答案，-1：未作答，0：错误，1：正确

    /**
     * Has no SerializedName, so Gson matches it by the field name, while serializeToDictionary
     * sends it under "create_on".
     */
    public String createDate;   // 提交时间
    public String formateCreateDate;   // 格式化提交时间


    /**
     * Starts empty, so an answer that was never split counts as having no option picked.
     */
    public List<String> ansOptionGidList = new ArrayList<>();  // 选择答案ID列表
    public List<String> ansBlankList = new ArrayList<>();  // 填空答案列表


    public boolean isNewAnswer;  // 是否为最新答案
    /**
     * Both checkEAnswerIsWrong and isAnswered switch on this value, so it must be set before
     * either runs.
     */
    public EExerciseType exerciseType;  // 题目类型
    /**
     * Of the grading methods, only checkEAnswerIsWrong reads the key fields below; the
     * WithExercise methods take the key from the Exercise instead.
     */
    public List<String> choiceAnsOptionGids;  // [选择] 题目答案ID
    public List<String> blankAns;  // [填空] 题目答案
    public String essayAns;  // [主观] 题目答案
    public int judgeAns;  // [判断] 题目答案，0：错误，1：正确



    public EAnswer() {
        // -1 marks an unanswered judge question, so isAnswered is false, serializeToDictionary
        // omits ansJudge, and the status and judge text treat it as unanswered.
        ansJudge = -1;
    }

    /**
     * 将字符串类型的答案拆分后加入答案列表
     */
    public void filterChoiceAndBlankAns() {
        // Splitting on "," turns "g1,g2,g3" into three items; String.split drops trailing empty
        // items, so "a,b," yields two, while "a,,b" keeps an empty middle blank. The lists are
        // appended to without clearing, so a second call adds the same entries again.
        if (!KMString.isNullOrEmpty(strAnsOptionGids))
            ansOptionGidList.addAll(Arrays.asList(strAnsOptionGids.split(",")));

        if (!KMString.isNullOrEmpty(strAnsBlanks))
            ansBlankList.addAll(Arrays.asList(strAnsBlanks.split(",")));
    }

    /**
     * 序列化答题对象成为一个字典对象
     */
    public HashMap serializeToDictionary() {
        // Keys match the JSON names used when parsing, and null gids are left out rather than
        // sent.
        HashMap m = new HashMap<String, Object>();
        if (examPaperGid != null) m.put("testpaper_gid", examPaperGid);
        if (exerciseGid != null) m.put("exercise_gid", exerciseGid);
        // user_gid always comes from DataContainer.accountGid(), not from the userGid field.
        m.put("user_gid", DataContainer.accountGid());

        // Re-joins the picks with commas, so [g1, g2] becomes "g1,g2"; an empty list gives "" and
        // the key is omitted.
        StringBuilder aoid = new StringBuilder();
        for (int i = 0; i < ansOptionGidList.size(); i++) {
            aoid.append(ansOptionGidList.get(i));
            if (i < ansOptionGidList.size() - 1) {
                aoid.append(",");
            }
        }
        String s = aoid.toString();
        if (s.length() > 0)
            m.put("ansOptionGids", s);

        // Blanks keep their positions, so ["3", "", "x"] becomes "3,,x".
        StringBuilder ansb = new StringBuilder();
        for (int i = 0; i < ansBlankList.size(); i++) {
            ansb.append(ansBlankList.get(i));
            if (i < ansBlankList.size() - 1) {
                ansb.append(",");
            }
        }
        s = ansb.toString();
        if (s.length() > 0)
            m.put("ansBlanks", s);

        // Sent for any value other than the unanswered marker -1.
        if (ansJudge != -1) m.put("ansJudge", ansJudge);
        if (!KMString.isNullOrEmpty(ansText)) m.put("ansText", ansText);
        if (createDate != null) m.put("create_on", createDate);
        // spend_time is always present, and is 0 if it was never set.
        m.put("spend_time", spendTime);

        // Grades with the key fields on this object, so exerciseType and its matching key must be
        // set before serializing.
        m.put("is_wrong", checkEAnswerIsWrong());

        return m;
    }

    /**
     * 检查答案是否错误
     * 返回是否错了
     */
    public boolean checkEAnswerIsWrong() {
        Boolean wrong = false;
        switch (exerciseType) {
            case ChoiceSingleAns:
            case ChoiceMultiAns:
                // Choice answers are right only as a set, with the same count and every pick in
                // the key: key [A, C] with picks [C, A] is right, while [A] or [A, B] is wrong.
                if (ansOptionGidList.size() != choiceAnsOptionGids.size()) {
                    wrong = true;
                } else {
                    for (String g : ansOptionGidList) {
                        Boolean right = false;
                        for (String cg : choiceAnsOptionGids) {
                            if (g.equals(cg)) {
                                right = true;
                                break;
                            }
                        }
                        if (!right) {
                            wrong = true;
                            break;
                        }
                    }

                }
                break;
            case Blank:
                // Fewer answers than blanks is wrong at once; otherwise each answer is matched by
                // position against its blank's "|"-separated alternatives. Key ["3|three", "5"]
                // with ["three", "5"] is right, and ["5", "3"] is wrong.
                if (ansBlankList.size() < blankAns.size()) {
                    wrong = true;
                } else {
                    for (int i = 0; i < ansBlankList.size(); i++) {
                        String a = ansBlankList.get(i);
                        // Answers past the last blank have no key entry and are not checked.
                        if (i < blankAns.size()) {
                            String[] al = blankAns.get(i).split("\\|");
                            Boolean right = false;
                            for (String ba : al) {
                                if (a.equals(ba)) {
                                    right = true;
                                    break;
                                }
                            }

                            if (!right) {
                                wrong = true;
                                break;
                            }
                        }
                    }

                }
                break;
            case Judge:
                // A plain int comparison, so an unanswered -1 against a key of 0 or 1 counts as
                // wrong.
                if (ansJudge != judgeAns) {
                    wrong = true;
                }
                break;
            // Essay answers are not judged, so wrong stays false.
            case Essay:
                break;
        }
        return wrong;
    }

    /**
     * 题目是否已经作答
     */
    public boolean isAnswered() {
        // Only the answer's own content is inspected here, never the key.
        switch (exerciseType) {
            case ChoiceSingleAns:
            case ChoiceMultiAns:
                return ansOptionGidList.size() > 0;
            case Blank: {
                // Any single non-empty blank is enough, so ["", "x"] is answered and ["", ""] is
                // not.
                for (String a : ansBlankList) {
                    if (!KMString.isNullOrEmpty(a)) {
                        return true;
                    }
                }
                return false;
            }
            case Judge:
                return (ansJudge == 0 || ansJudge == 1);
            case Essay:
                // Any one of text, audio or image counts as an answer.
                return !(KMString.isNullOrEmpty(ansText) && KMString.isNullOrEmpty(ansAudioFile)
                        && KMString.isNullOrEmpty(ansImgFile));
        }
        // Reached only when exerciseType matches none of the cases.
        return false;
    }

    /**
     * 答案得分，与Exercise相关联
     * @param e Exercise对象
     * @return 答案得分
     */
    public float ansScoreWithExercise(Exercise e) {
        // A zero-point exercise returns 0 without looking at the answer; the switch below uses
        // e.type, not exerciseType.
        if (e.score == 0f)
            return 0;

        float score = 0f;
        switch (e.type) {
            case ChoiceSingleAns:  // [单选]
                if (ansOptionGidList.size() > 0 && e.choiceAnsOptionGids.size() > 0) {
                    // Only the first pick is compared with the first key gid, for full points or
                    // none.
                    if (ansOptionGidList.get(0).equals(e.choiceAnsOptionGids.get(0))) {
                        score = score + e.score;
                    }
                }
                break;
            case ChoiceMultiAns:  // [多选]
                // Gives partial credit per correct pick, but any wrong pick zeroes it. With
                // e.score 4 and key [A, B], picks [A] give 1/2 × 4 = 2, [A, B] give 4, and [A, C]
                // give 0.
                if (e.choiceAnsOptionGids.size() > 0) {
                    int count = 0;  // 正确选项的个数
                    for (String g : ansOptionGidList) {
                        Boolean right = false;
                        for (String cg : e.choiceAnsOptionGids) {
                            if (g.equals(cg)) {
                                right = true;
                                break;
                            }
                        }
                        if (right) {
                            count++;
                        } else {
                            count = 0;  // 选了错误选项则不得分
                            break;
                        }
                    }
                    // Multiplying by 1.0 forces floating division, so 1 of 2 gives 0.5 rather than
                    // 0.
                    double rightRate = count * 1.0 / e.choiceAnsOptionGids.size();
                    score = score + (float) (rightRate * e.score);
                }
                break;
            case Blank:  // [填空]
                // Each blank that matches one of its alternatives earns an equal share, and
                // answers past the key earn nothing. With e.score 6 and three blanks, two right
                // gives 2/3 × 6 = 4.
                if (e.blankAns.size() > 0) {
                    int count = 0;  // 正确选项的个数
                    for (int i = 0; i < ansBlankList.size(); i++) {
                        String a = ansBlankList.get(i);
                        if (i < e.blankAns.size()) {
                            // Alternatives of one blank are separated by "|".
                            String[] als = e.blankAns.get(i).split("\\|");
                            for (String al : als) {
                                if (a.equals(al)) {
                                    count++;
                                    break;
                                }
                            }
                        }
                    }
                    double rightRate = count * 1.0 / e.blankAns.size();
                    score = score + (float) (rightRate * e.score);
                }
                break;
            case Essay:  // [主观]
                // Essay answers earn no points from this method.
                break;
            case Judge:  // [判断]
                // Full points when ansJudge equals e.judgeAns, otherwise none.
                if (ansJudge == e.judgeAns) {
                    score = score + e.score;
                }
                break;
        }

        return score;
    }

    /**
     * 答案状态，与Exercise相关联
     * @param e Exercise对象
     * @return EExerAnsStatus状态对象
     */
    public EExerAnsStatus ansStatusWithExercise(Exercise e) {
        // The four flags are gathered per type and then combined into one status at the end.
        boolean haveUnanswered = false;  // 是否有未作答的（半对半错会用到）
        boolean haveAnswer = false;  // 是否有作答过的
        boolean haveRight = false;  // 是否有对的（半对半错会用到）
        boolean haveWrong = false;  // 是否有错的（半对半错会用到）

        switch (e.type) {
            case ChoiceSingleAns:  // [单选]
            case ChoiceMultiAns: {  // [多选]
                // 是否有未作答的答案
                haveUnanswered = ansOptionGidList.size() < e.choiceAnsOptionGids.size();
                // 遍历答案是否是正确或者错误
                for (String g : ansOptionGidList) {
                    if (!KMString.isNullOrEmpty(g)) {
                        haveAnswer = true;
                    }
                    boolean right = false;
                    for (String cg : e.choiceAnsOptionGids) {
                        if (g.equals(cg)) {
                            right = true;
                            break;
                        }
                    }
                    if (right) {
                        haveRight = true;
                    } else {
                        haveWrong = true;
                    }
                }
                break;
            }
            case Blank: {  // [填空]
                // 是否有未作答的答案
                haveUnanswered = ansBlankList.size() < e.blankAns.size();
                // 遍历答案是否是正确或者错误
                for (int i = 0; i < ansBlankList.size(); i++) {
                    String a = ansBlankList.get(i);
                    // An empty blank does not mark the answer as given, but it still goes through
                    // the match below and sets haveWrong when no alternative equals it.
                    if (!KMString.isNullOrEmpty(a)) {
                        haveAnswer = true;
                    }

                    boolean right = false;
                    // An answer beyond the last blank has no key entry, so it counts as wrong.
                    if (i < e.blankAns.size()) {
                        String[] als = e.blankAns.get(i).split("\\|");
                        for (String al : als) {
                            if (a.equals(al)) {
                                right = true;
                                break;
                            }
                        }
                    }

                    if (right) {
                        haveRight = true;
                    } else {
                        haveWrong = true;
                    }
                }
                break;
            }
            case Judge:  // [判断]
                // Judge never sets haveWrong, so a wrong judge answer leaves haveRight false and
                // ends as Wrong. With no break, the essay check also runs, so attached text, audio
                // or an image marks the answer as given and right.
                if (ansJudge != -1) {
                    haveAnswer = true;
                    haveRight = ansJudge == e.judgeAns;
                }
                // 继续检查主观作答内容
            case Essay:  // [主观]
                if (!(KMString.isNullOrEmpty(ansText) && KMString.isNullOrEmpty(ansAudioFile)
                                && KMString.isNullOrEmpty(ansImgFile))) {
                    haveAnswer = true;
                    haveRight = true;
                }
                break;
        }

        // Nothing given yields None, and given with nothing right yields Wrong. Some right plus
        // any wrong or missed part yields HalfWrong, and everything else is Right. With key [A,
        // B]: [A] and [A, C] are HalfWrong, [C] is Wrong, and [A, B] is Right.
        EExerAnsStatus exerAnsStatus = EExerAnsStatus.None;
        if (haveAnswer) {
            if (haveRight) {
                if (haveWrong || haveUnanswered) {
                    exerAnsStatus = EExerAnsStatus.HalfWrong;
                } else {
                    exerAnsStatus = EExerAnsStatus.Right;
                }
            } else {
                exerAnsStatus = EExerAnsStatus.Wrong;
            }
        }

        return exerAnsStatus;
    }

    /**
     * 答案状态颜色，与Exercise相关联
     */
    public int ansStatusColorWithExercise(Exercise e) {
        // Returns a color resource id rather than a color value, so callers resolve it through
        // Resources.
        EExerAnsStatus ansStatus = ansStatusWithExercise(e);
        // 0 is left for any status not listed below, and the option renderer draws that in black.
        int code = 0;
        switch (ansStatus) {
            case None:
                code = R.color.colorEAnsNone;
                break;
            case Right:
                code = R.color.colorEAnsRight;
                break;
            case HalfWrong:
                code = R.color.colorEAnsHalfWrong;
                break;
            case Wrong:
                code = R.color.colorEAnsWrong;
                break;
        }
        return code;
    }

    /**
     * 获取答案内容，主要包含答案内容和颜色
     * @param e Exercise对象
     * @param context 上下文
     */
    public SpannableStringBuilder spanStringForAnsContentWithExercise(Exercise e, Context context) {
        // Dispatches on e.type and stays null when the type matches none of the cases.
        SpannableStringBuilder ssb = null;
        switch (e.type) {
            case ChoiceSingleAns:
            case ChoiceMultiAns:
                ssb = spanStringForAnsOptionsWidthExercise(e, context);
                break;
            case Blank:
                ssb = spanStringForAnsBlanksWidthExercise(e, context);
                break;
            case Essay:
                ssb = spanStringForAnsEssayWidthExercise(e, context);
                break;
            case Judge:
                ssb = spanStringForAnsJudgeWidthExercise(e, context);
                break;
        }
        return ssb;
    }

    /**
     * 选择题答案，字符串富文本包含颜色信息
     */
    private SpannableStringBuilder spanStringForAnsOptionsWidthExercise(Exercise e, Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // One color from the overall status is shared by every letter, so a half-right set of
        // picks shows all its letters in the HalfWrong color.
        int code = ansStatusColorWithExercise(e);
        ForegroundColorSpan colorSpan = null;
        if (code == 0) {
            colorSpan = new ForegroundColorSpan(Color.BLACK);
        } else {
            colorSpan = new ForegroundColorSpan(context.getResources().getColor(code));
        }
        if (ansOptionGidList.size() > 0) {
            for (int i = 0; i < ansOptionGidList.size(); i++) {
                String g = ansOptionGidList.get(i);
                // Finds the picked gid among the exercise's options to get its position; a gid
                // with no matching option adds no letter, but the ", " separator is still
                // appended.
                for (EChoiceOption o : e.choiceOptionList) {
                    if (g.equals(o.gid)) {
                        // The order is an offset from 'A', so order 0 shows "A" and order 2 shows
                        // "C".
                        String t = String.format("%C", (char) ('A' + o.order));
                        SpannableString ss = new SpannableString(t);
                        ss.setSpan(colorSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append(ss);
                        break;
                    }
                }
                if (i < ansOptionGidList.size() - 1) {
                    ssb.append(", ");
                }
            }
        } else {
            String t = "未作答";
            SpannableString ss = new SpannableString(t);
            ss.setSpan(colorSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ss);
        }

        return ssb;
    }

    /**
     * 填空题答案，字符串富文本包含颜色信息
     */
    private SpannableStringBuilder spanStringForAnsBlanksWidthExercise(Exercise e, Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (ansBlankList.size() > 0) {
            for (int i = 0; i < ansBlankList.size(); i++) {
                String t = ansBlankList.get(i);
                // Labels are 1-based, so the first blank shows "(1)", and the label itself has no
                // color span.
                String name = String.format("(%d)", i+1);
                ssb.append(name);

                int colorId = 0;
                if (!KMString.isNullOrEmpty(t)) {
                    int right = 0;
                    // Each blank is colored by its own match, independent of the overall status,
                    // and an answer past the last blank shows as wrong.
                    if (i < e.blankAns.size()) {
                        // Uses the same "|" alternative separator as ansScoreWithExercise, so
                        // colors agree with scoring.
                        String[] als = e.blankAns.get(i).split("\\|");
                        for (String al : als) {
                            if (t.equals(al)) {
                                right = 1;
                                break;
                            }
                        }
                    }
                    colorId = right == 1 ? R.color.colorEAnsRight : R.color.colorEAnsWrong;
                } else {
                    // An empty blank shows placeholder text in the unanswered color instead of an
                    // empty span.
                    t = "未填写";
                    colorId = R.color.colorEAnsNone;
                }

                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(colorId));
                SpannableString ss = new SpannableString(t);
                ss.setSpan(colorSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(ss);

                if (i < ansBlankList.size() - 1) {
                    ssb.append("  ");
                }
            }
        } else {
            // With no blank answers at all, one unanswered label replaces the per-blank list.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.colorEAnsNone));
            String t = "未作答";
            SpannableString ss = new SpannableString(t);
            ss.setSpan(colorSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(ss);
        }

        return ssb;
    }

    /**
     * 主观题答案，字符串富文本包含颜色信息
     */
    private SpannableStringBuilder spanStringForAnsEssayWidthExercise(Exercise e, Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        String str;
        int code;
        // Only one kind is shown, chosen in the order text, then image, then audio, and any of
        // them uses the right color because essays are not graded.
        if (!KMString.isNullOrEmpty(ansText)) {
            str = "已提交文本";
            code = R.color.colorEAnsRight;
        } else if (!KMString.isNullOrEmpty(ansImgFile)) {
            str = "已提交图片";
            code = R.color.colorEAnsRight;
        } else if (!KMString.isNullOrEmpty(ansAudioFile)) {
            str = "已提交语音";
            code = R.color.colorEAnsRight;
        } else {
            str = "未作答";
            code = R.color.colorEAnsNone;
        }

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(code));
        SpannableString ss = new SpannableString(str);
        ss.setSpan(colorSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss);

        return ssb;
    }

    /**
     * 判断答案，字符串富文本包含颜色信息
     */
    private SpannableStringBuilder spanStringForAnsJudgeWidthExercise(Exercise e, Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        String str;
        int code;
        if (ansJudge != -1) {
            // A value of 1 shows "正确" and any other given value shows "错误". The color compares
            // against the key, so answering "错误" for a false statement is shown in the right
            // color.
            str = ansJudge == 1 ? "正确" : "错误";
            code = ansJudge == e.judgeAns ? R.color.colorEAnsRight : R.color.colorEAnsWrong;
        } else {
            str = "未作答";
            code = R.color.colorEAnsNone;
        }

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(code));
        SpannableString ss = new SpannableString(str);
        ss.setSpan(colorSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss);

        return ssb;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel stores values by position, so this write order must match the read order in
        // EAnswer(Parcel) exactly; a new field needs a write here and a read there in the same
        // place.
        dest.writeString(this.gid);
        dest.writeString(this.userGid);
        dest.writeString(this.examPaperGid);
        dest.writeString(this.exerciseGid);
        dest.writeInt(this.spendTime);
        dest.writeString(this.strAnsOptionGids);
        dest.writeString(this.strAnsBlanks);
        dest.writeStringList(this.ansOptionGidList);
        dest.writeStringList(this.ansBlankList);
        dest.writeString(this.ansText);
        dest.writeString(this.ansAudioFile);
        dest.writeString(this.ansImgFile);
        dest.writeInt(this.ansJudge);
        dest.writeString(this.createDate);
        dest.writeString(this.formateCreateDate);
        dest.writeByte(this.isNewAnswer ? (byte) 1 : (byte) 0);
        // Stored as the ordinal with -1 for null; the reader indexes EExerciseType.values(), so
        // both sides need the same constant order.
        dest.writeInt(this.exerciseType == null ? -1 : this.exerciseType.ordinal());
        dest.writeStringList(this.choiceAnsOptionGids);
        dest.writeStringList(this.blankAns);
        dest.writeString(this.essayAns);
        dest.writeInt(this.judgeAns);
    }

    /**
     * Reads in exactly the sequence writeToParcel writes, and each list is rebuilt as a new
     * ArrayList by createStringArrayList.
     */
    protected EAnswer(Parcel in) {
        this.gid = in.readString();
        this.userGid = in.readString();
        this.examPaperGid = in.readString();
        this.exerciseGid = in.readString();
        this.spendTime = in.readInt();
        this.strAnsOptionGids = in.readString();
        this.strAnsBlanks = in.readString();
        this.ansOptionGidList = in.createStringArrayList();
        this.ansBlankList = in.createStringArrayList();
        this.ansText = in.readString();
        this.ansAudioFile = in.readString();
        this.ansImgFile = in.readString();
        this.ansJudge = in.readInt();
        this.createDate = in.readString();
        this.formateCreateDate = in.readString();
        this.isNewAnswer = in.readByte() != 0;
        int tmpExerciseType = in.readInt();
        this.exerciseType = tmpExerciseType == -1 ? null : EExerciseType.values()[tmpExerciseType];
        this.choiceAnsOptionGids = in.createStringArrayList();
        this.blankAns = in.createStringArrayList();
        this.essayAns = in.readString();
        this.judgeAns = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild an EAnswer, or an array of them, from a Parcel.
     */
    public static final Creator<EAnswer> CREATOR = new Creator<EAnswer>() {
        @Override
        public EAnswer createFromParcel(Parcel source) {
            return new EAnswer(source);
        }

        @Override
        public EAnswer[] newArray(int size) {
            return new EAnswer[size];
        }
    };
}
