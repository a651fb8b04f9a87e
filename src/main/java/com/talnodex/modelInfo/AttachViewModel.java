package com.talnodex.modelInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One attachment of a book page: text, image, audio, video or web page, with its place on the
 * page. Filled by Gson from a JSON info file (keys as annotated) or by the setters from a plist
 * info file (same keys). Geometry is in dp: width and height, the centre (center_px, center_py),
 * the transform a, b, c, d (identity unless given) and the shift tx, ty. Colours are hex digits
 * without '#'.
 */
public class AttachViewModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Type code as stored in the JSON file (1 text, 2 image, 3 audio, 4 video, 5 web page).
     */
    @SerializedName("type")
    private int type;
    /**
     * Set from a plist file; setAttachType also sets the type code, so getType() answers for
     * both formats.
     */
    private AttachType attachType;
    @SerializedName("img_name")
    private String imgName;
    @SerializedName("video_name")
    private String video_name;
    @SerializedName("audio_name")
    private String audio_name;
    @SerializedName("text")
    private String text;
    @SerializedName("text_font_size")
    private float textFontSize;
    /**
     * Read as fields by PageView; written by Gson or by isBold(boolean), isItalic(boolean),
     * setUnderline(Boolean) and isLocked(Object).
     */
    @SerializedName("is_bold")
    public boolean isBold;
    @SerializedName("is_italic")
    public boolean isItalic;
    @SerializedName("is_underline")
    public boolean isUnderline;
    @SerializedName("is_locked")
    public boolean isLocked;
    @SerializedName("text_color")
    private String text_color;
    @SerializedName("bg_color")
    private String bg_color;
    @SerializedName("rotate")
    private float rotate;
    @SerializedName("width")
    private float width;
    @SerializedName("height")
    private float height;
    @SerializedName("center_px")
    private float centerPX;
    @SerializedName("center_py")
    private float centerPY;
    @SerializedName("a")
    private float a = 1;
    @SerializedName("b")
    private float b;
    @SerializedName("c")
    private float c;
    @SerializedName("d")
    private float d = 1;
    @SerializedName("tx")
    private float tx;
    @SerializedName("ty")
    private float ty;
    @SerializedName("web_url")
    private String web_url;

    public int getType() {
        return type;
    }

    public AttachType getAttachType() {
        return attachType;
    }

    public void setAttachType(AttachType attachType) {
        this.attachType = attachType;
        if (attachType != null) {
            this.type = attachType.getValue();
        }
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getAudio_name() {
        return audio_name;
    }

    public void setAudio_name(String audio_name) {
        this.audio_name = audio_name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getTextFontSize() {
        return textFontSize;
    }

    public void setTextFontSize(float textFontSize) {
        this.textFontSize = textFontSize;
    }

    public void isBold(boolean bold) {
        this.isBold = bold;
    }

    public void isItalic(boolean italic) {
        this.isItalic = italic;
    }

    public void setUnderline(Boolean underline) {
        this.isUnderline = underline != null && underline;
    }

    /**
     * The plist value as read (a Boolean, or null when the key is absent).
     */
    public void isLocked(Object locked) {
        this.isLocked = locked != null && Boolean.parseBoolean(locked.toString());
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getCenterPX() {
        return centerPX;
    }

    public void setCenterPX(float centerPX) {
        this.centerPX = centerPX;
    }

    public float getCenterPY() {
        return centerPY;
    }

    public void setCenterPY(float centerPY) {
        this.centerPY = centerPY;
    }

    public float getA() {
        return a;
    }

    public void setA(float a) {
        this.a = a;
    }

    public void setB(float b) {
        this.b = b;
    }

    public float getC() {
        return c;
    }

    public void setC(float c) {
        this.c = c;
    }

    public float getD() {
        return d;
    }

    public void setD(float d) {
        this.d = d;
    }

    public float getTx() {
        return tx;
    }

    public void setTx(float tx) {
        this.tx = tx;
    }

    public float getTy() {
        return ty;
    }

    public void setTy(float ty) {
        this.ty = ty;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }
}
