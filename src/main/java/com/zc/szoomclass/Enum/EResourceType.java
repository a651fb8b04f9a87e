/*
 * Converts integer resource-type codes 0 to 14 into enum constants. Each constant also holds its
 * code in a value field that can be changed at run time.
 */
package com.zc.szoomclass.Enum;

public enum EResourceType {
    //资料类型:"1":"文字",2:"链接",3:"文件",4:"考试",5:"App",6:"录屏",7:"电子试卷",8:"分享提交文件",9:"画板",10:"混合资源",11:"点读书"，12："点读书批注"
    Unknown(0), Text(1), Link(2), File(3), ExamPaper(4), App(5), ScreenRecord(6), EGTestPaper(7), ShareSubmitFile(8), PaintBoard(9), MixRes(10), ZoomBook(11), ZBookNote(12), GroupImg(13), Vote(14);

    private int value;

    EResourceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Enum constants are shared process-wide, so this changes getValue for every use of the
     * constant. The valueOf lookup below is unaffected.
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * The lookup is a fixed switch, independent of the value field. Codes 13 and 14 map to
     * GroupImg and Vote. Any code outside 0 to 14, for example 15 or -1, returns Unknown rather
     * than null.
     */
    public static EResourceType valueOf(int i) {
        EResourceType type = Unknown;
        switch (i) {
            case 0:
                type = Unknown;
                break;
            case 1:
                type = Text;
                break;
            case 2:
                type = Link;
                break;
            case 3:
                type = File;
                break;
            case 4:
                type = ExamPaper;
                break;
            case 5:
                type = App;
                break;
            case 6:
                type = ScreenRecord;
                break;
            case 7:
                type = EGTestPaper;
                break;
            case 8:
                type = ShareSubmitFile;
                break;
            case 9:
                type = PaintBoard;
                break;
            case 10:
                type = MixRes;
                break;
            case 11:
                type = ZoomBook;
                break;
            case 12:
                type = ZBookNote;
                break;
            case 13:
                type = GroupImg;
                break;
            case 14:
                type = Vote;
                break;
        }
        return type;
    }
}
